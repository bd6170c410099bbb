/*
 * Robolectric end-to-end tests of the Online tab: each test starts from the splash screen or a
 * direct log-in, drives the real activities with clicks, and asserts on views, dialogs and the
 * activities they start. openMain is the shared entry point: it places the device, logs in with
 * the given uid and waits for the grid's first page; openProfile and filterBy build on it. Server
 * data comes from BackendServer, whose state some tests change first (buyPack, setVersion, upload)
 * before the screens load it. Asynchronous work is awaited with waitFor, and results of finished
 * activities are passed back by hand through returnTo, since Robolectric does not deliver them by
 * itself.
 */
package com.lanmevik.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.framework.widget.sildingbar.SortModel;
import com.lanmevik.aa.ui.mine.RecentVisitActivity;
import com.lanmevik.aa.ui.online.BuyGiftActivity;
import com.lanmevik.aa.ui.online.FilterPersionActivity;
import com.lanmevik.aa.ui.online.GiftListActivity;
import com.lanmevik.aa.ui.online.OnlinePersionActivity;
import com.lanmevik.aa.ui.online.ProvinceActivity;
import com.lanmevik.aa.ui.online.UserAlbumsActivity;
import com.lanmevik.aa.ui.online.UserViwPagerActivity;
import com.lanmevik.aa.ui.root.LoginActivity;
import com.lanmevik.aa.ui.root.MainActivity;
import com.lanmevik.aa.ui.root.PayMentActivity;
import com.lanmevik.aa.ui.root.SplanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

public class OnlineJobsTest extends AppTestBase {

    /** From the launcher (which takes the device's place) through the log-in screen to the Online tab. */
    private MainActivity openMain(long uid) {
        // The device position is set before the splash screen is built, so it is in place when the
        // app starts; the distance pattern checked in openAUsersProfile depends on it.
        placeDevice(39.9042, 116.4074);
        SplanActivity splash = Robolectric.buildActivity(SplanActivity.class).setup().get();
        LoginActivity login = next(splash, LoginActivity.class);
        type(login, R.id.login_account_edt, String.valueOf(uid));
        type(login, R.id.login_paw_edt, "123456");
        login.findViewById(R.id.login_btn).performClick();
        // The log-in answer arrives asynchronously, so MainActivity is only looked for once the
        // log-in screen has finished.
        waitFor(() -> login.isFinishing());
        MainActivity main = next(login, MainActivity.class);
        // Returning only once the grid has items means every caller starts with the first page of
        // online users already loaded.
        waitFor(() -> grid(main).getAdapter().getItemCount() > 0);
        return main;
    }

    private static RecyclerView grid(Activity main) {
        return main.findViewById(R.id.recyclerview);
    }

    /** Opens the profile behind a cell of the Online tab and waits until it is filled. */
    private OnlinePersionActivity openProfile(long viewer, int position) {
        MainActivity main = openMain(viewer);
        // position indexes the grid's adapter rows, so 0 is the first user of the first page.
        row(grid(main), position).performClick();
        return filled(next(main, OnlinePersionActivity.class));
    }

    private static OnlinePersionActivity filled(OnlinePersionActivity profile) {
        // The title is empty until the profile's data has arrived, so a non-empty title marks the
        // screen as filled.
        waitFor(() -> text(profile, R.id.online_persion_title).length() > 0);
        return profile;
    }

    private static Dialog dialog() {
        // Only the most recent dialog is returned, so once a dialog opens another this gives the
        // newer one.
        return ShadowDialog.getLatestDialog();
    }

    private static void assertStarted(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the oldest recorded start off Robolectric's queue, so
        // repeated calls check starts in order; with nothing started it returns null and the
        // chained call throws.
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Hands the finished activity's result back to the one that started it, as the system does. */
    private static void returnTo(Activity caller, Activity finished) {
        // Asserting that the activity is finishing first keeps a result from being delivered while
        // the activity is still open.
        assertTrue(finished.isFinishing());
        ShadowActivity shadow = shadowOf(finished);
        // receiveResult calls the caller's onActivityResult with the finished activity's result
        // code and data, matched through the intent that started it.
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Chooses sex, then the start and end age in the picker (columns by index), and submits the filter. */
    private static void filterBy(MainActivity main, int sexId, int startIndex, int endIndex) {
        main.findViewById(R.id.toolbar_right_text).performClick();
        FilterPersionActivity filter = next(main, FilterPersionActivity.class);
        filter.findViewById(sexId).performClick();
        ((ViewGroup) filter.findViewById(R.id.filter_setting_view)).getChildAt(0).performClick();
        // Child 0 of the settings view opens the age picker; its NumberPickers are found in the
        // latest dialog's window in tree order, so index 0 is the start column and 1 the end, the
        // order in which OptionsPickerView adds them.
        List<View> wheels = findViews(dialog().getWindow().getDecorView(), view -> view instanceof NumberPicker);
        ((NumberPicker) wheels.get(0)).setValue(startIndex);
        ((NumberPicker) wheels.get(1)).setValue(endIndex);
        // The confirm label hands the chosen indexes to the listener; it must come before
        // filter_btn, which submits whatever has been chosen.
        clickInDialog("确定");
        filter.findViewById(R.id.filter_btn).performClick();
        // Submitting finishes the filter screen, and its result reaches MainActivity only through
        // returnTo.
        returnTo(main, filter);
    }

    private static List<String> nicks(RecyclerView list) {
        List<String> nicks = new ArrayList<>();
        // Loops over the adapter's count, so the result has one name per item in adapter order,
        // and an empty grid gives an empty list.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            nicks.add(text(row(list, i), R.id.online_name_tv));
        }
        return nicks;
    }

    @Test
    public void browseOnlineUsers() {
        // Set up before openMain, since the first page is fetched during log-in and cell 0's VIP
        // badge is read from that page.
        buyPack(100002, 2);
        MainActivity main = openMain(100001);
        RecyclerView grid = grid(main);
        assertEquals(12, grid.getAdapter().getItemCount());
        View vipCell = row(grid, 0);
        assertEquals("阿杰", text(vipCell, R.id.online_name_tv));
        // Only the suffix of the last-seen time is fixed; the number before it varies with the
        // clock.
        assertTrue(text(vipCell, R.id.online_date_tv).endsWith("分钟前"));
        assertEquals(View.VISIBLE, vipCell.findViewById(R.id.online_vip).getVisibility());
        // Cell 2 has no badge, and the badge is GONE rather than INVISIBLE.
        assertEquals(View.GONE, row(grid, 2).findViewById(R.id.online_vip).getVisibility());
        android.widget.ImageView avatar = vipCell.findViewById(R.id.online_head_img);
        // The avatar is set asynchronously, so the check waits until a drawable is present.
        waitWithClock(() -> avatar.getDrawable() != null);

        pullUp(grid);
        // Pulling up adds the next page, 12 + 3 = 15 users with the last at index 14; pulling down
        // reloads only the first 12.
        waitFor(() -> grid.getAdapter().getItemCount() == 15);
        assertEquals("南风", nicks(grid).get(14));
        pullDown(grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
    }

    @Test
    public void pullingUpOnTheLastPageAsksForNothing() {
        MainActivity main = openMain(100001);
        RecyclerView grid = grid(main);
        ViewGroup refresh = main.findViewById(R.id.refreshLayout);
        pullUp(grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 15);
        pullUp(grid);
        // At 15 users the list is complete, so the second pull leaves no listByOnline request
        // waiting and the refresh layout's last child stays GONE.
        assertFalse(pending("listByOnline"));
        assertEquals(View.GONE, refresh.getChildAt(refresh.getChildCount() - 1).getVisibility());
        assertEquals(15, grid.getAdapter().getItemCount());
    }

    @Test
    public void filterUsersBySexAndAgeTillNobodyMatches() {
        MainActivity main = openMain(100001);
        // Picker indexes are written as age minus the column's first age: 25 − 18 = 7 chooses a
        // start of 25, and 30 − 25 = 5 an end of 30, the end column counting from the chosen
        // start.
        filterBy(main, R.id.filter_tv_boy, 25 - 18, 30 - 25);
        RecyclerView grid = grid(main);
        // The filtered result replaces the grid rather than adding to it, so the count drops from
        // 12 to 2.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(List.of("阿杰", "老张"), nicks(grid));
        // Index 32 is a start of 50, and end index 0 keeps the end at 50; nobody matches, so the
        // grid must empty instead of keeping the previous two users.
        filterBy(main, R.id.filter_tv_girl, 50 - 18, 0);
        waitFor(() -> grid.getAdapter().getItemCount() == 0);
    }

    @Test
    public void pickACity() {
        MainActivity main = openMain(100001);
        main.findViewById(R.id.toolbar_right_text).performClick();
        FilterPersionActivity filter = next(main, FilterPersionActivity.class);
        ((ViewGroup) filter.findViewById(R.id.filter_setting_view)).getChildAt(2).performClick();
        // Child 2 of the settings view opens the city list.
        ProvinceActivity cities = next(filter, ProvinceActivity.class);
        ListView list = cities.findViewById(R.id.country_lvcountry);
        // The city list fills asynchronously; 20 is its full length.
        waitFor(() -> list.getAdapter().getCount() == 20);
        String letters = "";
        for (int i = 0; i < 20; i++) {
            letters += ((SortModel) list.getAdapter().getItem(i)).getSortLetter();
        }
        // The first letter is B, and the 20 letters joined must already be in code point order; an
        // entry under # would fail this, since # sorts before A by code point although
        // ItemComparator places it after the letters.
        assertEquals("B", letters.substring(0, 1));
        assertEquals(letters, letters.chars().sorted().collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString());

        EditText search = cities.findViewById(R.id.filter_edit);
        search.setText("h");
        // The search filters as the text changes: h leaves 2 cities and the single-character
        // search leaves 1.
        assertEquals(2, list.getAdapter().getCount());
        search.setText("杭");
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the sole remaining entry finishes the city screen with that choice as its
        // result.
        list.performItemClick(null, 0, 0);
        returnTo(filter, cities);
        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText matches text that contains the query, ignoring case, so one match
        // means the chosen city is shown in exactly one row.
        filter.findViewById(R.id.filter_setting_view).findViewsWithText(shown, "杭州市", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());

        filter.findViewById(R.id.filter_btn).performClick();
        returnTo(main, filter);
        // The city is applied when the filter is submitted, narrowing the grid to 2 users.
        waitFor(() -> grid(main).getAdapter().getItemCount() == 2);
        assertEquals(List.of("老张", "一一"), nicks(grid(main)));
    }

    @Test
    public void openAUsersProfile() {
        OnlinePersionActivity profile = openProfile(100001, 0);
        assertEquals("阿杰", text(profile, R.id.online_persion_title));
        assertEquals("27", text(profile, R.id.online_p_sex));
        assertEquals("狮子座", text(profile, R.id.online_persion_constellation));
        assertEquals("4", text(profile, R.id.album_count));
        assertEquals("178cm", text(profile, R.id.online_height));
        // The distance depends on the device position set in openMain, so only its shape is fixed:
        // a value from 1000 to 1999 with two decimals, then the unit.
        assertTrue(text(profile, R.id.online_persion_distance).matches("1\\d{3}\\.\\d\\d公里以内"));
        // The gift list's first child is itself a group, and its single child means one gift is
        // shown.
        assertEquals(1, ((ViewGroup) ((ViewGroup) profile.findViewById(R.id.online_gift_list)).getChildAt(0)).getChildCount());
        assertEquals(1, ((ListView) profile.findViewById(R.id.online_emotion_list)).getAdapter().getCount());

        // The visit is then read from the other side: logged in as 100002, the recent-visit list
        // is expected to hold 2 entries.
        loginAs(100002, "123456");
        RecentVisitActivity visits = Robolectric.buildActivity(RecentVisitActivity.class).setup().get();
        RecyclerView list = visits.findViewById(R.id.recentvisit_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("小雨", text(row(list, 0), R.id.brustlight_page_name));
    }

    @Test
    public void lightALampAsVip() {
        // Here 100002 is the viewer, and the pack is bought before log-in so the profile screen
        // sees it.
        buyPack(100002, 2);
        OnlinePersionActivity profile = openProfile(100002, 0);
        assertEquals("小雨", text(profile, R.id.online_persion_title));
        assertEquals("2", text(profile, R.id.online_usercp));
        profile.findViewById(R.id.online_brustlight_layout).performClick();
        dialog().findViewById(R.id.btnPositive).performClick();
        // The lamp count goes from 2 to 3 only after the confirm dialog's positive button and the
        // server's answer.
        waitFor(() -> text(profile, R.id.online_usercp).equals("3"));
        View lamp = profile.findViewById(R.id.online_persion_brustlight_img);
        assertTrue(lamp.getBackground() instanceof AnimationDrawable);
        // The lamp view carries an animation as its background yet is GONE when checked.
        assertEquals(View.GONE, lamp.getVisibility());
    }

    @Test
    public void aLampFromANonVipLeadsToPayment() {
        OnlinePersionActivity profile = openProfile(100001, 0);
        profile.findViewById(R.id.online_persion_brustlight).performClick();
        // A viewer without a pack gets a question dialog instead of the lamp, and its positive
        // button starts payment.
        assertEquals("是否充值做VIP", text(dialog().getWindow().getDecorView(), R.id.text_title));
        dialog().findViewById(R.id.btnPositive).performClick();
        assertStarted(profile, PayMentActivity.class);
    }

    @Test
    public void giveAGift() {
        buyPack(100002, 1);
        OnlinePersionActivity profile = openProfile(100002, 0);
        profile.findViewById(R.id.online_gift_layout).performClick();
        BuyGiftActivity shop = next(profile, BuyGiftActivity.class);
        RecyclerView gifts = shop.findViewById(R.id.gift_gift_list);
        waitFor(() -> gifts.getAdapter().getItemCount() == 8);
        // With pack 1 the balance starts at 100; the first gift at 10 coins leaves 90, shown on
        // screen and kept in loginInfo.
        assertEquals("100", text(shop, R.id.online_gift_balance));
        row(gifts, 0).performClick();
        // The confirm text carries the gift's name and its price of 10 coins.
        assertEquals("玫瑰,共10金币", text(dialog().getWindow().getDecorView(), R.id.diolag_gift_text));
        dialog().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> "成功送出".equals(lastToast()));
        assertEquals("90", text(shop, R.id.online_gift_balance));
        assertEquals(90, StarLinkApplication.loginInfo.getUser().getScore());

        // Two gifts sent before either answer: each answer takes off its own price.
        for (View gift : new View[]{row(gifts, 0), row(gifts, 1)}) {
            // Both confirms are clicked before either answer arrives: 90 − 10 − 20 = 60 means row
            // 1 costs 20 and each answer's deduction survives the other.
            gift.performClick();
            dialog().findViewById(R.id.btnPositive).performClick();
        }
        // Waits until no giveGift.do request is outstanding, so both answers have been applied.
        waitFor(() -> !pending("giveGift.do"));
        assertEquals("60", text(shop, R.id.online_gift_balance));
    }

    @Test
    public void tooLittleScoreOffersRecharge() {
        OnlinePersionActivity profile = openProfile(100001, 0);
        profile.findViewById(R.id.online_gift_text).performClick();
        BuyGiftActivity shop = next(profile, BuyGiftActivity.class);
        RecyclerView gifts = shop.findViewById(R.id.gift_gift_list);
        waitFor(() -> gifts.getAdapter().getItemCount() == 8);
        // With a balance of 0, the gift at row 4 cannot be paid for.
        row(gifts, 4).performClick();
        assertEquals("金币不足", text(dialog().getWindow().getDecorView(), R.id.text_title));
        dialog().findViewById(R.id.btnPositive).performClick();
        assertStarted(shop, PayMentActivity.class);
        // The recharge offer spends nothing, so the balance stays 0.
        assertEquals("0", text(shop, R.id.online_gift_balance));
    }

    @Test
    public void seeAUsersReceivedGifts() {
        OnlinePersionActivity profile = openProfile(100002, 0);
        profile.findViewById(R.id.online_gift_list).performClick();
        GiftListActivity received = next(profile, GiftListActivity.class);
        RecyclerView list = received.findViewById(R.id.gift_list);
        // Received gifts are listed one row per kind, here two rows with counts 1 and 3.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View first = row(list, 0);
        assertEquals("巧克力", text(first, R.id.gift_name));
        assertEquals("1个", text(first, R.id.gift_count));
        assertEquals("3个", text(row(list, 1), R.id.gift_count));
    }

    @Test
    public void browseAUsersAlbum() throws Exception {
        OnlinePersionActivity profile = openProfile(100001, 0);
        profile.findViewById(R.id.online_persion_album_list).performClick();
        UserAlbumsActivity album = next(profile, UserAlbumsActivity.class);
        RecyclerView photos = album.findViewById(R.id.list);
        waitFor(() -> photos.getAdapter().getItemCount() == 4);
        row(photos, 1).performClick();
        UserViwPagerActivity viewer = next(album, UserViwPagerActivity.class);
        // The page label is 1-based: tapping row 1 opens page 2 of 4.
        assertEquals("2/4", text(viewer, R.id.page_tx));
        assertEquals(4, ((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter().getCount());
        // Clears the viewer start recorded above, so the null check below sees only what the long
        // press started.
        shadowOf(album).clearNextStartedActivities();
        longPress(row(photos, 0));
        assertNull("the long press also opened the photo", shadowOf(album).getNextStartedActivity());

        // Tapping row 3 shows a notice dialog instead of the viewer, and its positive button
        // starts payment.
        row(photos, 3).performClick();
        assertEquals("温馨提示", text(dialog().getWindow().getDecorView(), R.id.text_title));
        dialog().findViewById(R.id.btnPositive).performClick();
        assertStarted(album, PayMentActivity.class);

        // A second page that fails to load is asked for again by the next pull.
        upload(100002, 12);
        // After 12 uploads the album holds 4 + 12 = 16 photos; reloading shows the first 15, so
        // the second page holds the 1 left.
        pullDown(photos);
        waitFor(() -> photos.getAdapter().getItemCount() == 15);
        pullUpAfterARefusal(photos, "获取数据失败,请重试");
        // 15 + 1 = 16 once the repeated request for the second page succeeds.
        waitFor(() -> photos.getAdapter().getItemCount() == 16);
    }

    /** The user adds this many pictures to the album from another device. */
    private static void upload(long uid, int count) throws Exception {
        // The upload is authenticated by a session BackendServer opens for uid.
        HttpURLConnection post = (HttpURLConnection) new URL("http://app.photoshare.example/photo/uploadPhotos.do?token=" + BackendServer.openSession(uid)).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        // Each part is one small file field; count parts followed by the closing boundary make the
        // body, and a count of 0 sends only the closing boundary.
        String part = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\nContent-Type: image/jpeg\r\n\r\njpg\r\n";
        post.getOutputStream().write((part.repeat(count) + "--b--\r\n").getBytes(StandardCharsets.UTF_8));
        // Reading the response code completes the exchange; anything but 200 fails the test.
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void browseOwnAlbum() {
        loginAs(100001, "123456");
        // The profile is opened directly for the logged-in user's own uid, passed as a string
        // extra.
        OnlinePersionActivity profile = filled(Robolectric.buildActivity(OnlinePersionActivity.class,
                new Intent(StarLinkApplication.instance, OnlinePersionActivity.class).putExtra("uid", "100001")).setup().get());
        profile.findViewById(R.id.online_persion_album_list).performClick();
        UserAlbumsActivity album = next(profile, UserAlbumsActivity.class);
        RecyclerView photos = album.findViewById(R.id.list);
        waitFor(() -> photos.getAdapter().getItemCount() == 3);
        // Idling the main looper lets the list lay out, so getChildCount counts the row views on
        // screen rather than adapter items: all 3 photos are shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, photos.getChildCount());
    }

    /** The user allows the storage permission the Online tab asks for; the update check follows. */
    private static void allowStorage(MainActivity main) {
        // The last permission request MainActivity made is read back from its shadow, so its own
        // request code and names are answered.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(StarLinkApplication.instance).grantPermissions(asked.requestedPermissions);
        // Robolectric does not call onRequestPermissionsResult by itself, so the grant is recorded
        // on the application and then delivered by hand.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // In both version cases the check ends with a dialog on screen.
        waitFor(() -> dialog() != null && dialog().isShowing());
    }

    @Test
    public void olderServerVersionOffersNoUpdate() {
        // With server version 0.11 no update is offered, so the first dialog shown is the
        // phone-binding one.
        BackendServer.setVersion("0.11");
        allowStorage(openMain(100004));
        assertTrue(dialog().findViewById(R.id.bind_phone_edt) != null);
    }

    @Test
    public void updateCheckThenBindPhone() {
        BackendServer.setVersion("1.1");
        allowStorage(openMain(100004));
        assertEquals("发现新版本", text(dialog().getWindow().getDecorView(), R.id.tvTitle));
        // Declining the update and idling the main looper lets the bind dialog appear, after which
        // it is the latest dialog.
        dialog().findViewById(R.id.btnNegative).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog bind = dialog();
        assertTrue(bind.isShowing());
        ((EditText) bind.findViewById(R.id.bind_phone_edt)).setText("13900000004");
        View getCode = bind.findViewById(R.id.bind_getcode_btn);
        getCode.performClick();
        // The button disables once the code request succeeds; waiting for that makes sure the code
        // can be read back below.
        waitFor(() -> !getCode.isEnabled());
        ((EditText) bind.findViewById(R.id.bind_code_edt)).setText(BackendServer.lastCode("13900000004"));
        bind.findViewById(R.id.btnPositive).performClick();
        waitFor(() -> "绑定成功".equals(lastToast()));
        assertFalse(bind.isShowing());
        // The bound number is also kept in loginInfo.
        assertEquals("13900000004", StarLinkApplication.loginInfo.getUser().getMobile());
    }
}
