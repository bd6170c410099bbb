package com.lanmevik.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.api.AccountApi;
import com.lanmevik.aa.logic.model.login.LoginSession;
import com.lanmevik.aa.ui.root.MainActivity;
import com.lanmevik.aa.utils.ImageHelper;
import com.lanmevik.aa.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import stub.backend.BackendServer;

/**
 * Starts the backend stand-in (the app reaches it through the JVM's proxy settings) with its seed
 * data, and gives the tests a way to wait for the app's network answers on the main looper and to
 * work the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startBackend() {
        BackendServer.start();
        BackendServer.reset();
        StarLinkApplication.loginInfo = new LoginSession();
    }

    /** An answer still on its way belongs to the test that asked for it: the next test starts without it. */
    @After
    public void dropPendingAnswers() {
        ImageHelper.getRequestQueue().cancelAll(request -> true);
        ImageHelper.getRequestQueue().stop();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** waitFor with the main looper's clock running, for what the app posts with a delay (images, dialogs, layout). */
    protected static void waitWithClock(Callable<Boolean> condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** The device knows where it is, as the launcher reads it: location allowed, a last known place. */
    protected static void placeDevice(double latitude, double longitude) {
        shadowOf(StarLinkApplication.instance).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = StarLinkApplication.instance.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** The user buys a pack (2 is a VIP month with 200 coins): an order signed for it, marked paid by the test's own call. */
    protected static void buyPack(long uid, int rechargeId) {
        String order = "pack" + rechargeId + "-" + uid;
        get("http://app.shop-host.example/ipayNow/sign.do?paydata="
                + URLEncoder.encode("mhtOrderNo=" + order + "&consumerId=" + uid + "&mhtReserved=" + rechargeId, StandardCharsets.UTF_8));
        assertTrue(BackendServer.markOrderPaid(order));
    }

    /** Logs in through AccountApi as the app does and saves the session as login_user. */
    protected static LoginSession loginAs(long uid, String password) {
        final LoginSession[] session = new LoginSession[1];
        AccountApi.getInstance().login(String.valueOf(uid), password, new QueryStringBuilder.ResultCallback<LoginSession>() {
            @Override
            public void onResult(LoginSession entity, String status) {
                session[0] = entity;
            }
        });
        waitFor(() -> session[0] != null);
        StarLinkApplication.loginInfo = session[0];
        PreferenceUtils.putString("login_user", new Gson().toJson(session[0]), StarLinkApplication.instance);
        return session[0];
    }

    /** Logs in as a seeded user and opens the main screen, as the log-in screen does. */
    protected static MainActivity mainScreen(long uid) {
        loginAs(uid, "123456");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The main screen's tab showing this title. */
    protected static View tab(Activity main, String title) {
        ArrayList<View> found = new ArrayList<>();
        main.findViewById(R.id.tabbar).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(title, 1, found.size());
        return found.get(0);
    }

    /** The next activity the given one started, built and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        return nextController(from, expected).get();
    }

    /** As next, keeping the controller that pauses and resumes the screen as leaving and coming back do. */
    protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from, intent != null);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The views under root that pass the test, in layout order (views the libraries' stand-ins add carry no ids). */
    protected static List<View> findViews(View root, Predicate<View> test) {
        List<View> found = new ArrayList<>();
        if (test.test(root)) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(findViews(((ViewGroup) root).getChildAt(i), test));
        }
        return found;
    }

    /** Taps the text in the dialog shown last. */
    protected static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        List<View> views = findViews(dialog.getWindow().getDecorView(),
                v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        assertTrue("no " + text, !views.isEmpty());
        views.get(0).performClick();
    }

    /** The row at position as the list shows it, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitWithClock(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Pulls the list down in its refresh layout, an empty one too. The spinner then runs a view animation whose end
     * starts the refresh; Robolectric draws no frames, so the end is given as the last frame would give it.
     */
    protected static SwipeRefreshLayout pullDown(RecyclerView list) {
        if (list.getAdapter().getItemCount() > 0) {
            row(list, 0);
        }
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        drag(refresh, 10, refresh.getHeight() - 10);
        assertTrue(refresh.isRefreshing());
        try {
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < refresh.getChildCount(); i++) {
                if (refresh.getChildAt(i).getAnimation() != null) {
                    end.invoke(refresh.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return refresh;
    }

    /** Scrolls the list to its end and pulls up in its refresh layout, which asks for the next page. */
    protected static void pullUp(RecyclerView list) {
        row(list, list.getAdapter().getItemCount() - 1);
        waitWithClock(() -> !list.canScrollVertically(1));
        View refresh = (View) list.getParent();
        drag(refresh, refresh.getHeight() - 10, 10);
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    protected static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the step with no network: the app's requests meet a closed port where the proxy was. */
    protected static void offline(Runnable step) {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyPort", "1");
        try {
            step.run();
        } finally {
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyPort", port);
        }
    }

    /** pullUp with the session gone till the screen tells the refusal, then pullUp again with it back. */
    protected static void pullUpAfterARefusal(RecyclerView list, String refusal) {
        String token = StarLinkApplication.loginInfo.getToken();
        StarLinkApplication.loginInfo.setToken("gone");
        pullUp(list);
        waitFor(() -> refusal.equals(lastToast()));
        StarLinkApplication.loginInfo.setToken(token);
        pullUp(list);
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Whether a request of the app to this path is sent and not yet answered. */
    protected static boolean pending(String path) {
        boolean[] found = {false};
        ImageHelper.getRequestQueue().cancelAll(request -> {
            found[0] |= request.getUrl().contains(path);
            return false;
        });
        return found[0];
    }

    /** The addresses of the app's requests answered from now on. */
    protected static List<String> answeredRequests() {
        List<String> answered = Collections.synchronizedList(new ArrayList<>());
        ImageHelper.getRequestQueue().addRequestFinishedListener(request -> answered.add(request.getUrl()));
        return answered;
    }

    /** Calls a method of a page's bridge object as the WebView lets a page call it. */
    protected static void js(Object bridge, String name, Object... args) {
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                try {
                    method.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                return;
            }
        }
        throw new AssertionError("the page cannot call Android." + name);
    }

    /** What the stand-in answers to a plain GET: the test's own look at its data, or another user's request. */
    protected static String get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(url, 200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
