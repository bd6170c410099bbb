/*
 * Robolectric tests that drive the account flows end to end: launching through SplanActivity,
 * logging in, registering, resetting a password, session checks, the main tabs, exiting and
 * network changes. They run against BackendServer and check toasts, started activities, stored
 * preferences, StarLinkApplication.loginInfo and the request URLs sent. Each test enters through
 * start(), which returns the LoginActivity the splash opened, and moves on with helpers such as
 * clickAndNext, openRegister and toastOnClick. ShadowToast is reset wherever a check must see only
 * the toast of the step just taken.
 */
package com.lanmevik.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.model.login.LoginSession;
import com.lanmevik.aa.ui.community.CommunityFragment;
import com.lanmevik.aa.ui.message.MessageFragment;
import com.lanmevik.aa.ui.mine.MineFragment;
import com.lanmevik.aa.ui.online.FilterPersionActivity;
import com.lanmevik.aa.ui.online.OnlineFragment;
import com.lanmevik.aa.ui.root.AgreementActivity;
import com.lanmevik.aa.ui.root.ForgetPwStep1Activity;
import com.lanmevik.aa.ui.root.ForgetPwStep2Activity;
import com.lanmevik.aa.ui.root.LoginActivity;
import com.lanmevik.aa.ui.root.MainActivity;
import com.lanmevik.aa.ui.root.RegisterActivity;
import com.lanmevik.aa.ui.root.SplanActivity;
import com.lanmevik.aa.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.rong.imlib.RongIMClient;
import stub.backend.BackendServer;

/**
 * Tests that expect a saved session call loginAs before start(), so the splash and login screen
 * see that session at launch.
 */
public class AccountJobsTest extends AppTestBase {

    /**
     * The bottom tab labels in display order. Index i matches the fragment class at the same index
     * in mainTabsSwitchFragmentTitleAndToolbar, and index 0 is the tab shown first.
     */
    private static final String[] TITLES = {"在线", "消息", "社区", "我"};

    @Test
    public void startWithoutSessionShowsTheLoginScreen() {
        LoginActivity login = start();
        // Without a session the login screen stays open instead of forwarding to MainActivity.
        assertFalse(login.isFinishing());
        for (int id : new int[]{R.id.login_account_edt, R.id.login_paw_edt, R.id.login_btn, R.id.login_regist_tv, R.id.login_forget_paw_tv}) {
            assertTrue(login.findViewById(id).isShown());
        }
        // The account field starts empty because no earlier login was saved.
        assertEquals("", text(login, R.id.login_account_edt));
    }

    @Test
    public void startWithSavedSessionConnectsChatAndShowsTheMainTabs() {
        loginAs(100002, "123456");
        LoginActivity login = start();
        // With a saved session the login screen finishes at once and hands over to MainActivity.
        assertTrue(login.isFinishing());
        // The token preference and the chat client's current user are both set after the launch
        // returns, so each one is waited for.
        waitFor(() -> "100002".equals(PreferenceUtils.getString("DEMO_TOKEN", "", login)));
        waitFor(() -> "100002".equals(RongIMClient.getInstance().getCurrentUserId()));
        MainActivity main = next(login, MainActivity.class);
        for (String title : TITLES) {
            assertTrue(title, tab(main, title).isShown());
        }
        // The toolbar title follows the first tab.
        assertEquals(TITLES[0], text(main, R.id.toolbar_title));
    }

    @Test
    public void logInWithTypedAccountAndPassword() {
        // sent holds request URLs that the checks below search by endpoint and scheme.
        List<String> sent = answeredRequests();
        LoginActivity login = start();
        type(login, R.id.login_account_edt, "100001");
        type(login, R.id.login_paw_edt, "123456");
        // a quick second tap: no loading dialog stays behind once both are answered
        login.findViewById(R.id.login_btn).performClick();
        login.findViewById(R.id.login_btn).performClick();
        // Both taps reach the server, so two login.do calls must be seen before the dialog check
        // means anything.
        waitFor(() -> sent.stream().filter(url -> url.endsWith("login.do")).count() == 2);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue(login.isFinishing());
        assertEquals("登录成功", lastToast());
        // The session lands in StarLinkApplication.loginInfo, and the login_user preference must
        // contain its token.
        assertEquals(100001, StarLinkApplication.loginInfo.getUser().getUid());
        assertTrue(PreferenceUtils.getString("login_user", "", login).contains(StarLinkApplication.loginInfo.getToken()));
        // the password goes in the body, and the token only over TLS
        assertTrue(sent.toString(), sent.contains("https://app.example/login.do"));
        next(login, MainActivity.class);
        // More than two token-bearing requests means the main screen has made its own calls, so
        // the HTTPS check below covers them too.
        waitWithClock(() -> sent.stream().filter(url -> url.contains("token=")).count() > 2);
        assertTrue(sent.toString(), sent.stream().filter(url -> url.contains("token=")).allMatch(url -> url.startsWith("https://")));
    }

    @Test
    public void logInRefusesEmptyFieldsAndShowsTheServersMessage() {
        LoginActivity login = start();
        type(login, R.id.login_paw_edt, "123456");
        // An empty account is refused on the device with its own toast, before any request is
        // sent.
        assertEquals("用户名不能为空", toastOnClick(login, R.id.login_btn));
        type(login, R.id.login_account_edt, "100001");
        type(login, R.id.login_paw_edt, "");
        assertEquals("密码不能为空", toastOnClick(login, R.id.login_btn));
        type(login, R.id.login_paw_edt, "654321");
        login.findViewById(R.id.login_btn).performClick();
        // The wrong password does reach the server, and the server's message is shown as the
        // toast.
        waitFor(() -> "密码错误".equals(lastToast()));
        assertFalse(login.isFinishing());
        // A failed login starts no activity.
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }

    @Test
    public void registerWithSuggestedNickname() {
        RegisterActivity register = openRegister(start());
        TextView nick = register.findViewById(R.id.regist_username_edt);
        // Choosing the girl option makes the suggested nicknames come from the girls' names
        // matched below.
        register.findViewById(R.id.regist_girl_tv).performClick();
        // Clearing the field first lets the wait below see the new suggestion arrive.
        type(register, R.id.regist_username_edt, "");
        register.findViewById(R.id.regist_nextname_btn).performClick();
        waitFor(() -> nick.length() > 0);
        // the stand-in's girls' names end in one of these
        assertTrue(nick.getText().toString(), nick.getText().toString().matches(".*(小猫|女孩|公主|兔子|姑娘)"));
        String chosen = nick.getText().toString();
        type(register, R.id.regist_username_edt, "");
        // An empty nickname is refused on the device before sign-up.
        assertEquals("昵称不能为空", toastOnClick(register, R.id.regist_btn));
        type(register, R.id.regist_username_edt, chosen);
        // with no network the sign-up is told as failed and its loading dialog goes
        offline(() -> {
            register.findViewById(R.id.regist_btn).performClick();
            waitFor(() -> !pending("signup.do"));
        });
        // Offline, sign-up ends with the network toast, and its loading dialog is no longer
        // showing.
        assertEquals("网络开小差了，请检查网络设置!", lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Back online, the same tap with the same nickname registers.
        register.findViewById(R.id.regist_btn).performClick();
        waitFor(register::isFinishing);
        assertEquals("注册成功", lastToast());
        assertEquals(chosen, StarLinkApplication.loginInfo.getUser().getNick());
        assertTrue(PreferenceUtils.getString("login_user", "", register).contains(chosen));
        long uid = StarLinkApplication.loginInfo.getUser().getUid();
        // The server-side profile records the sex chosen on the form.
        assertTrue(profile(uid, StarLinkApplication.loginInfo.getToken()).contains("\"sex\":\"女\""));
        next(register, MainActivity.class);

        // the next start restores the saved session; without its token the login form offers the issued password
        StarLinkApplication.loginInfo = new LoginSession();
        // Running Application.onCreate again must rebuild loginInfo from what registration saved,
        // as the uid check shows.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(uid, StarLinkApplication.loginInfo.getUser().getUid());
        // An empty token makes the login form stay up, so the prefilled fields can be checked.
        StarLinkApplication.loginInfo.setToken("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(String.valueOf(uid), text(login, R.id.login_account_edt));
        // Tapping login with only the prefilled fields succeeds, which shows the issued password
        // was filled in as well.
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        assertEquals("登录成功", lastToast());
    }

    @Test
    public void agreementPageLoadsFromTheStandIn() {
        RegisterActivity register = openRegister(start());
        register.findViewById(R.id.Agreement_textView).performClick();
        AgreementActivity agreement = next(register, AgreementActivity.class);
        assertEquals("用户协议", text(agreement, R.id.toolbar_title));
        // The WebView is given a fixed URL, and fetching that URL directly checks that the page
        // carries the agreement title.
        String url = shadowOf((WebView) agreement.findViewById(R.id.agreement_webView)).getLastLoadedUrl();
        assertEquals("http://app.service-host.example/html/service.html", url);
        assertTrue(get(url).contains("用户协议"));
    }

    @Test
    public void forgottenPasswordIsResetInTwoStepsAndTheNewOneLogsIn() {
        List<String> sent = answeredRequests();
        LoginActivity login = start();
        ForgetPwStep1Activity step1 = clickAndNext(login, R.id.login_forget_paw_tv, ForgetPwStep1Activity.class);
        type(step1, R.id.fp_s1_phone_edt, "13800000005");
        step1.findViewById(R.id.fp_s1_getcode_btn).performClick();
        // The code button turns disabled once a code has been sent, which marks the request as
        // done.
        waitFor(() -> !step1.findViewById(R.id.fp_s1_getcode_btn).isEnabled());
        // BackendServer.lastCode returns the code the server issued for that phone.
        type(step1, R.id.fp_s1_code_edt, BackendServer.lastCode("13800000005"));
        step1.findViewById(R.id.fp_s1_next).performClick();
        waitFor(step1::isFinishing);
        ForgetPwStep2Activity step2 = next(step1, ForgetPwStep2Activity.class);
        // Step two checks an empty password, an empty confirmation and a mismatch, in that order,
        // each refused on the device.
        assertEquals("密码不能为空", toastOnClick(step2, R.id.fp_s2_sure));
        type(step2, R.id.fp_s2_paw_edt, "abc123");
        assertEquals("确认密码不能为空", toastOnClick(step2, R.id.fp_s2_sure));
        type(step2, R.id.fp_s2_repaw_edt, "abc124");
        assertEquals("两次输入密码不一致", toastOnClick(step2, R.id.fp_s2_sure));
        type(step2, R.id.fp_s2_repaw_edt, "abc123");
        step2.findViewById(R.id.fp_s2_sure).performClick();
        waitFor(step2::isFinishing);
        assertEquals("恭喜你密码重置成功", lastToast());
        // The reset call goes over HTTPS.
        assertTrue(sent.toString(), sent.contains("https://app.example/user/resetPass.do"));
        // The login screen is still open under the reset steps, so the new password is tried
        // there.
        type(login, R.id.login_account_edt, "100005");
        type(login, R.id.login_paw_edt, "abc123");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        assertEquals(100005, StarLinkApplication.loginInfo.getUser().getUid());
    }

    @Test
    public void forgottenPasswordRefusesEmptyFieldsUnknownPhoneAndWrongCode() {
        ForgetPwStep1Activity step1 = clickAndNext(start(), R.id.login_forget_paw_tv, ForgetPwStep1Activity.class);
        assertEquals("电话号码不能为空", toastOnClick(step1, R.id.fp_s1_next));
        type(step1, R.id.fp_s1_phone_edt, "13900000000");
        ShadowToast.reset();
        step1.findViewById(R.id.fp_s1_getcode_btn).performClick();
        // An unknown phone gets the server's toast, and no code is issued for it.
        waitFor(() -> "该手机号未注册".equals(lastToast()));
        assertTrue(BackendServer.lastCode("13900000000") == null);
        // After a refusal the button stays enabled, so the user can try again.
        assertTrue(step1.findViewById(R.id.fp_s1_getcode_btn).isEnabled());
        type(step1, R.id.fp_s1_phone_edt, "13800000001");
        assertEquals("验证码不能为空", toastOnClick(step1, R.id.fp_s1_next));
        step1.findViewById(R.id.fp_s1_getcode_btn).performClick();
        waitFor(() -> BackendServer.lastCode("13800000001") != null);
        // Appending a digit gives a code that differs from the issued one.
        type(step1, R.id.fp_s1_code_edt, BackendServer.lastCode("13800000001") + "9");
        step1.findViewById(R.id.fp_s1_next).performClick();
        waitFor(() -> "验证码错误".equals(lastToast()));
        assertFalse(step1.isFinishing());
    }

    @Test
    @Config(shadows = GeocoderInHangzhou.class)
    public void sessionCheckSendsTheDevicesPlace() {
        // Sets the device location that SplanActivity stores; the Geocoder shadow then turns it
        // into an address in Hangzhou.
        placeDevice(30.27, 120.15);
        String token = loginAs(100001, "123456").getToken();
        next(start(), MainActivity.class);
        assertEquals(30.27, SplanActivity.mLocation.getLatitude(), 1e-9);
        // The session check sends the geocoded city, and the server stores it in the profile read
        // back here.
        waitFor(() -> profile(100001, token).contains("\"city\":\"杭州市\""));
    }

    /** The device's geocoder: every place is in Hangzhou. */
    @Implements(Geocoder.class)
    public static class GeocoderInHangzhou {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setCountryName("中国");
            address.setAdminArea("浙江省");
            address.setLocality("杭州市");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void sessionTheStandInNoLongerKnowsLeadsToTheLoginScreen() {
        loginAs(100001, "123456");
        // Clearing the server's data leaves the saved session unknown to it.
        BackendServer.reset();
        MainActivity main = next(start(), MainActivity.class);
        // Once the server rejects the session, the main screen finishes and opens the login
        // screen.
        waitFor(main::isFinishing);
        LoginActivity login = next(main, LoginActivity.class);
        assertFalse(login.isFinishing());
        // The login form is prefilled with the saved account and password.
        assertEquals("100001", text(login, R.id.login_account_edt));
        assertEquals("123456", text(login, R.id.login_paw_edt));
    }

    @Test
    public void mainTabsSwitchFragmentTitleAndToolbar() {
        loginAs(100002, "123456");
        MainActivity main = next(start(), MainActivity.class);
        Class<?>[] fragments = {OnlineFragment.class, MessageFragment.class, CommunityFragment.class, MineFragment.class};
        Fragment[] kept = new Fragment[4];
        // Visits tabs 1, 2, 3 and 0, then tab 1 again, so the last step checks that a revisited
        // tab shows the same fragment object.
        for (int i : new int[]{1, 2, 3, 0, 1}) {
            tab(main, TITLES[i]).performClick();
            // Idling runs the posted fragment transaction before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(TITLES[i], text(main, R.id.toolbar_title));
            // The title view hides only on the fourth tab, and the right toolbar text shows only
            // on the first.
            assertEquals(i == 3 ? View.GONE : View.VISIBLE, main.findViewById(R.id.title).getVisibility());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, main.findViewById(R.id.toolbar_right_text).getVisibility());
            for (int j = 0; j < TITLES.length; j++) {
                assertEquals(i == j, tab(main, TITLES[j]).isSelected());
            }
            ArrayList<Fragment> shown = new ArrayList<>();
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (Arrays.asList(fragments).contains(fragment.getClass()) && !fragment.isHidden()) {
                    shown.add(fragment);
                }
            }
            // Exactly one of the four tab fragments is visible at a time.
            assertEquals(1, shown.size());
            assertEquals(fragments[i], shown.get(0).getClass());
            // the switcher keeps each tab's fragment: coming back to a tab shows the same one
            kept[i] = kept[i] == null ? shown.get(0) : kept[i];
            assertSame(kept[i], shown.get(0));
        }
        main.findViewById(R.id.toolbar_right_text).performClick();
        // The filter button on the first tab starts FilterPersionActivity for a result with
        // request code 20001.
        assertEquals(20001, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        next(main, FilterPersionActivity.class);
    }

    @Test
    public void exitNeedsASecondBackWithinTwoSeconds() {
        LoginActivity login = start();
        RegisterActivity register = openRegister(login);
        // The nickname that openRegister waited for is enough to register, with no other typing.
        register.findViewById(R.id.regist_btn).performClick();
        waitFor(register::isFinishing);
        MainActivity main = next(register, MainActivity.class);
        // The first back press only shows the hint and keeps the screen open.
        back(main);
        assertEquals("再按一次退出程序", lastToast());
        // Waiting 2.1 s lets the two-second window lapse, so the next back press counts as a first
        // press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        ShadowToast.reset();
        back(main);
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(main.isFinishing());
        // A second press inside the window finishes MainActivity and the login screen under it.
        back(main);
        assertTrue(main.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void networkChangeIsToldOnTheMainScreen() {
        loginAs(100002, "123456");
        next(start(), MainActivity.class);
        ConnectivityManager connectivity = StarLinkApplication.instance.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // Starting from a connected state makes the next broadcast a real loss of network.
        broadcastConnectivity();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcastConnectivity();
        // Losing the network clears isNetConnected and shows the toast; regaining it sets the flag
        // again.
        assertEquals("无法连接,请检查网络!", lastToast());
        assertFalse(StarLinkApplication.isNetConnected);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        broadcastConnectivity();
        assertEquals("连接到网络", lastToast());
        assertTrue(StarLinkApplication.isNetConnected);
    }

    // ---- helpers

    /** The launcher as the home screen starts it; returns the login screen it opened. */
    private static LoginActivity start() {
        // An explicit launcher intent, as the home screen sends, so SplanActivity takes its launch
        // path.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(StarLinkApplication.instance, SplanActivity.class);
        SplanActivity splan = Robolectric.buildActivity(SplanActivity.class, launch).setup().get();
        // The splash must finish and must have stored a location before it hands over to the login
        // screen.
        assertTrue(splan.isFinishing());
        assertTrue(SplanActivity.mLocation != null);
        return next(splan, LoginActivity.class);
    }

    private static RegisterActivity openRegister(LoginActivity login) {
        RegisterActivity register = clickAndNext(login, R.id.login_regist_tv, RegisterActivity.class);
        TextView nick = register.findViewById(R.id.regist_username_edt);
        // Registration tests rely on the suggested nickname, so the helper returns only after one
        // has been filled in.
        waitFor(() -> nick.length() > 0);
        return register;
    }

    private static <T extends Activity> T clickAndNext(Activity from, int id, Class<T> expected) {
        from.findViewById(id).performClick();
        return next(from, expected);
    }

    /** The toast a click shows at once (no answer from the stand-in needed). */
    private static String toastOnClick(Activity activity, int id) {
        // Resetting first makes lastToast return only a toast this click shows at once; a toast
        // that needs a server answer would not be seen yet.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        return lastToast();
    }

    private static void back(Activity activity) {
        // A down event followed by an up event forms one full back press, and idling then runs
        // whatever the key handling posted.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String profile(long uid, String token) {
        // Reads the profile from the server with the session token, so tests can check what the
        // app sent.
        return get("http://api.service.example/user/getByUid.do?uid=" + uid + "&token=" + token);
    }

    private static void broadcastConnectivity() {
        // Idling the main looper delivers the broadcast to the app's receivers before the test
        // checks the toast.
        StarLinkApplication.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
