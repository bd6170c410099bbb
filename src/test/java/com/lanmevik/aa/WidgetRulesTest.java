package com.lanmevik.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmevik.aa.framework.widget.TabBar;
import com.lanmevik.aa.framework.widget.MsmButton.ValidePhoneView;
import com.lanmevik.aa.framework.widget.flowlayout.TagFlowLayout;
import com.lanmevik.aa.framework.widget.sildingbar.SideBar;
import com.lanmevik.aa.framework.widget.sildingbar.SortModel;
import com.lanmevik.aa.logic.model.sysparam.NamedItem;
import com.lanmevik.aa.ui.mine.MineDataActivity;
import com.lanmevik.aa.ui.mine.MineSkillActivity;
import com.lanmevik.aa.ui.online.ProvinceActivity;
import com.lanmevik.aa.ui.root.ForgetPwStep1Activity;
import com.lanmevik.aa.ui.root.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.backend.BackendServer;

/** The rules of the app's own widgets that the screens rest on, run inside the screens that use them. */
public class WidgetRulesTest extends AppTestBase {

    // --- TabBar and FragmentSwitcher, on the main screen ---

    @Test
    public void tabBarSelectsTheTabAndTellsTheMainScreen() {
        MainActivity main = mainScreen();
        TabBar bar = (TabBar) main.findViewById(R.id.tabbar);
        tap(bar, 2);
        assertTabShown(main, bar, 2);
        bar.setCurrentTab(1);
        assertTabShown(main, bar, 1);
    }

    @Test
    public void fragmentSwitcherKeepsTheSameFragments() {
        MainActivity main = mainScreen();
        TabBar bar = (TabBar) main.findViewById(R.id.tabbar);
        Fragment first = shownFragment(main);
        tap(bar, 1);
        Fragment second = shownFragment(main);
        tap(bar, 0);
        assertSame(first, shownFragment(main));
        assertTrue(second.isAdded() && second.isHidden());
        tap(bar, 1);
        assertSame(second, shownFragment(main));
    }

    // --- SideBar, on the province list ---

    @Test
    public void sideBarLetterMovesTheListToItsFirstEntry() {
        ProvinceActivity screen = Robolectric.buildActivity(ProvinceActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.country_lvcountry);
        waitFor(() -> list.getCount() > 0);
        SideBar bar = (SideBar) screen.findViewById(R.id.sidrbar);
        int s = Arrays.asList(SideBar.LETTERS).indexOf("S");
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, (s + 0.5f) * bar.getHeight() / SideBar.LETTERS.length);
        TextView shown = (TextView) screen.findViewById(R.id.dialog);
        assertEquals("S", shown.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertEquals("S", ((SortModel) list.getItemAtPosition(list.getFirstVisiblePosition())).getSortLetter());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 0);
        assertEquals(View.INVISIBLE, shown.getVisibility());
    }

    // --- ValidePhoneView, on the forgotten-password screen ---

    @Test
    public void codeButtonRefusesAnEmptyPhone() {
        ForgetPwStep1Activity screen = Robolectric.buildActivity(ForgetPwStep1Activity.class).setup().get();
        screen.findViewById(R.id.fp_s1_getcode_btn).performClick();
        assertEquals("电话号码不能为空", lastToast());
        assertTrue(screen.findViewById(R.id.fp_s1_getcode_btn).isEnabled());
    }

    @Test
    public void codeButtonSendsTheCodeThenCountsDown() {
        ForgetPwStep1Activity screen = Robolectric.buildActivity(ForgetPwStep1Activity.class).setup().get();
        ValidePhoneView button = (ValidePhoneView) screen.findViewById(R.id.fp_s1_getcode_btn);
        ((EditText) screen.findViewById(R.id.fp_s1_phone_edt)).setText("13800000001");
        button.performClick();
        waitFor(() -> !button.isEnabled());
        assertTrue(BackendServer.lastCode("13800000001").matches("\\d{6}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(button.getText().toString().matches("(49|50)s"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void codeButtonShowsTheRefusalAndStaysReady() {
        ForgetPwStep1Activity screen = Robolectric.buildActivity(ForgetPwStep1Activity.class).setup().get();
        ((EditText) screen.findViewById(R.id.fp_s1_phone_edt)).setText("13900000000");
        screen.findViewById(R.id.fp_s1_getcode_btn).performClick();
        waitFor(() -> "该手机号未注册".equals(lastToast()));
        assertTrue(screen.findViewById(R.id.fp_s1_getcode_btn).isEnabled());
        assertNull(BackendServer.lastCode("13900000000"));
    }

    // --- TagFlowLayout, on the skill multiselect ---

    @Test
    public void tagFlowLayoutTogglesTheSelection() {
        List<NamedItem> before = MineDataActivity.userkill;
        MineDataActivity.userkill = Arrays.asList(new Gson().fromJson("[{name:唱歌},{name:读书},{name:健身}]", NamedItem[].class));
        MineSkillActivity screen = Robolectric.buildActivity(MineSkillActivity.class).setup().get();
        TagFlowLayout tags = (TagFlowLayout) screen.findViewById(R.id.multiselect_flowlayout);
        assertEquals(3, tags.getChildCount());
        tags.getChildAt(2).performClick();
        tags.getChildAt(0).performClick();
        tags.getChildAt(1).performClick();
        tags.getChildAt(1).performClick();
        assertEquals(Arrays.asList(0, 2), new ArrayList<>(tags.getSelectedList()));
        assertTrue(tags.getChildAt(0).isSelected());
        assertFalse(tags.getChildAt(1).isSelected());
        MineDataActivity.userkill = before;
    }

    private MainActivity mainScreen() {
        loginAs(100001, "123456");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void assertTabShown(MainActivity main, TabBar bar, int which) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            View tab = bar.getChildAt(i) instanceof FrameLayout ? ((FrameLayout) bar.getChildAt(i)).getChildAt(0) : bar.getChildAt(i);
            assertEquals(i == which, tab.isSelected());
        }
        assertEquals(main.getResources().getStringArray(R.array.tab_titles)[which],
                ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }

    private static Fragment shownFragment(MainActivity main) {
        Fragment shown = null;
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f.getId() == R.id.fragment_switcher && !f.isHidden()) {
                assertNull("two fragments shown", shown);
                shown = f;
            }
        }
        return shown;
    }

    /** A finger's tap in the middle of the tab, which the message tab's badge wraps in a FrameLayout. */
    private static void tap(TabBar bar, int which) {
        View tab = bar.getChildAt(which);
        touch(bar, MotionEvent.ACTION_DOWN, tab.getLeft() + tab.getWidth() / 2f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, tab.getLeft() + tab.getWidth() / 2f, bar.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
