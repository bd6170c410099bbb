package com.lanmevik.aa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.api.AccountApi;
import com.lanmevik.aa.logic.model.login.LoginSession;
import com.lanmevik.aa.utils.ImageHelper;
import com.lanmevik.aa.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.backend.BackendServer;

/**
 * Starts the backend stand-in (the app reaches it through the JVM's proxy settings) with its seed
 * data, and gives the tests a way to wait for the app's network answers on the main looper.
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
        PreferenceUtils.putString2("login_user", new Gson().toJson(session[0]), StarLinkApplication.instance);
        return session[0];
    }

    /** The next activity the given one started, built and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from, intent != null);
        assertTrue(intent.getComponent().getClassName(), expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
