/*
 * Robolectric tests of three app widgets: the side letter bar and the comparator that order the
 * province list, and the countdown button that requests a verification code. The side-bar and
 * code-button tests build the screen holding the widget and drive it with clicks, hand-made touch
 * events or a moved clock; the comparator test compares SortModel entries made by model.
 */
package com.lanmevik.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevik.aa.framework.widget.MsmButton.ValidePhoneView;
import com.lanmevik.aa.framework.widget.sildingbar.ItemComparator;
import com.lanmevik.aa.framework.widget.sildingbar.SideBar;
import com.lanmevik.aa.framework.widget.sildingbar.SortModel;
import com.lanmevik.aa.ui.online.ProvinceActivity;
import com.lanmevik.aa.ui.root.ForgetPwStep1Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

import stub.backend.BackendServer;

/** The rules of the app's own widgets that the screens rest on, run inside the screens that use them. */
public class WidgetRulesTest extends AppTestBase {

    // --- SideBar, on the province list ---

    @Test
    public void sideBarLetterMovesTheListToItsFirstEntry() {
        ProvinceActivity screen = Robolectric.buildActivity(ProvinceActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.country_lvcountry);
        // The province list fills asynchronously, so the bar is touched only once the list has
        // entries.
        waitFor(() -> list.getCount() > 0);
        SideBar bar = (SideBar) screen.findViewById(R.id.sidrbar);
        int s = Arrays.asList(SideBar.LETTERS).indexOf("S");
        // y is the middle of the S slot: for example, a bar 540 px tall with 27 letters has 20 px
        // slots, so S at index 18 would be touched at 18.5 × 20 = 370.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, (s + 0.5f) * bar.getHeight() / SideBar.LETTERS.length);
        TextView shown = (TextView) screen.findViewById(R.id.dialog);
        assertEquals("S", shown.getText().toString());
        // Idling the main looper applies the scroll before the first visible position is read.
        shadowOf(Looper.getMainLooper()).idle();
        int top = list.getFirstVisiblePosition();
        assertEquals("S", letter(list, top));
        // The entry just above must carry another letter, proving the list stopped at the first S
        // entry; this needs S not to be the list's first letter.
        assertNotEquals("S", letter(list, top - 1));
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 0);
        // Lifting the finger hides the letter overlay again.
        assertEquals(View.INVISIBLE, shown.getVisibility());
    }

    // --- ItemComparator, the province list's order: # after the letters ---

    @Test
    public void entriesUnderOneSignCompareEqual() {
        ItemComparator order = new ItemComparator();
        for (String sign : new String[]{"#", "@"}) {
            // The sign is the assertion message, so a failure names the sign that compared unequal
            // to itself.
            assertEquals(sign, 0, order.compare(model(sign), model(sign)));
        }
        assertTrue(order.compare(model("#"), model("A")) > 0);
    }

    // --- ValidePhoneView, on the forgotten-password screen ---

    @Test
    public void codeButtonRefusesAnEmptyPhoneElseSendsTheCodeThenCountsDown() {
        ForgetPwStep1Activity screen = Robolectric.buildActivity(ForgetPwStep1Activity.class).setup().get();
        ValidePhoneView button = (ValidePhoneView) screen.findViewById(R.id.fp_s1_getcode_btn);
        button.performClick();
        assertEquals("电话号码不能为空", lastToast());
        assertTrue(button.isEnabled());
        type(screen, R.id.fp_s1_phone_edt, "13800000001");
        button.performClick();
        waitFor(() -> !button.isEnabled());
        // The code read back for the number is six digits.
        assertTrue(BackendServer.lastCode("13800000001").matches("\\d{6}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds into the countdown the label is 50s or 49s, depending on how the ticks fall.
        assertTrue(button.getText().toString().matches("(49|50)s"));
        // 10 + 51 = 61 seconds passes the end, so the button is enabled again with its first
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }

    private static String letter(ListView list, int position) {
        return ((SortModel) list.getItemAtPosition(position)).getSortLetter();
    }

    private static SortModel model(String letter) {
        SortModel model = new SortModel();
        model.setSortLetter(letter);
        return model;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; the event is recycled after
        // dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
