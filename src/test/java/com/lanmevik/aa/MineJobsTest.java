/*
 * Robolectric tests that drive the Mine tab of the app against the stub backend: the profile
 * header, avatar upload, logout, the share row, editing "my data", questions and answers, the
 * album, the two lamp lists and recent visitors. Each test opens the tab as one stub user through
 * mineTab, clicks real views, and answers the app's started-for-result intents with reply or
 * shoot. waitWithClock or waitFor then lets the asynchronous answers land before asserting.
 * Refusals are provoked by setting the token in StarLinkApplication.loginInfo to "gone" and
 * restoring it afterwards. The @Before step resets FileProvider's static cache before every test.
 */
package com.lanmevik.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.framework.widget.settingview.SettingView;
import com.lanmevik.aa.ui.mine.AlbumsActivity;
import com.lanmevik.aa.ui.mine.AnswerActivity;
import com.lanmevik.aa.ui.mine.BrustLightActivity;
import com.lanmevik.aa.ui.mine.ChangeNicknameActivity;
import com.lanmevik.aa.ui.mine.ChangeSignActivity;
import com.lanmevik.aa.ui.mine.MineDataActivity;
import com.lanmevik.aa.ui.mine.MineSkillActivity;
import com.lanmevik.aa.ui.mine.PhotoViewPagerActivity;
import com.lanmevik.aa.ui.mine.QuestionActivity;
import com.lanmevik.aa.ui.mine.RecentVisitActivity;
import com.lanmevik.aa.ui.online.OnlinePersionActivity;
import com.lanmevik.aa.ui.root.LoginActivity;
import com.lanmevik.aa.ui.root.MainActivity;
import com.lanmevik.aa.ui.root.PayMentActivity;
import com.lanmevik.aa.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import stub.backend.BackendServer;

public class MineJobsTest extends AppTestBase {

    /** Each test has its own files folder, but FileProvider keeps the folders of the first test it served. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // The field is static, so it is read with a null receiver; clearing the map makes
        // FileProvider build its path roots again from the current test's context.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void mineTabShowsProfileAndRefreshesOnReturn() {
        // The pack is bought before the tab opens; the asserts below then expect the VIP mark and
        // a gift balance of 200.
        buyPack(100003, 2);
        MainActivity main = mineTab(100003);
        assertEquals("晴天", text(main, R.id.mine_persion_title));
        assertEquals("200", text(main, R.id.mine_gift_balance));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_vip).getVisibility());
        waitWithClock(() -> ((ImageView) main.findViewById(R.id.mine_head)).getDrawable() != null);
        // Avatars load asynchronously, so the counts are waited for; one lamp avatar is expected
        // and no visitor yet.
        waitWithClock(() -> avatars(main, R.id.mine_brustlight_layout) == 1);
        assertEquals(0, avatars(main, R.id.mine_recentvisit_layout));

        get("http://api.service.example/user/getByUid.do?uid=100003&token=" + BackendServer.openSession(100004));
        tab(main, "在线").performClick();
        tab(main, "我").performClick();
        waitWithClock(() -> avatars(main, R.id.mine_recentvisit_layout) == 1);

        // answers that come after the main screen has closed
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
        tab(gone.get(), "我").performClick();
        gone.pause().stop().destroy();
        waitFor(() -> !pending("visit/list") && !pending("lamp/listInLamp"));
    }

    @Test
    public void avatarFromGalleryAndCameraIsUploadedAndShown() throws Exception {
        MainActivity main = mineTab(100001);
        ComponentName cropApp = new ComponentName("com.example.gallery", "com.example.gallery.Crop");
        IntentFilter crops = new IntentFilter("com.android.camera.action.CROP", "image/*");
        crops.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(cropApp);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(cropApp, crops);

        main.findViewById(R.id.mine_head).performClick();
        clickInDialog("相册选择");
        // The gallery answers request 2000 with a 30x20 picture; shoot then plays the crop app for
        // request 3000 with a 20x20 square. The shown head must end 20 pixels wide, so it is the
        // cropped image, not the picked one.
        reply(main, 2000, new Intent().setData(Uri.fromFile(image(main, 30, 20))));
        shoot(main, 3000, 20);
        // The returned URL becomes the "old" value for the camera round, so the second upload must
        // yield a different headPic.
        String first = awaitNewHeadPic(main, "http://app.example/img/head100001.png", 20);

        main.findViewById(R.id.mine_head).performClick();
        clickInDialog("拍照");
        // Only the camera answer (request 666, 40x40) is given; the head is then expected to show
        // a 40-pixel-wide image with no crop reply.
        shoot(main, 666, 40);
        awaitNewHeadPic(main, first, 40);
    }

    @Test
    public void logOutClearsTokenAndShowsLogin() {
        MainActivity main = mineTab(100001);
        main.findViewById(R.id.exit_layout).performClick();
        clickInDialog("确定");
        waitWithClock(main::isFinishing);
        // The cleared token must be both in memory and in the saved login JSON, so a restart would
        // not log back in.
        assertEquals("", StarLinkApplication.loginInfo.getToken());
        assertTrue(PreferenceUtils.getString("login_user", "", main).contains("\"token\":\"\""));
        next(main, LoginActivity.class);
    }

    @Test
    public void shareRowFetchesShareInfoAndOpensPayment() {
        // Taken before the tab opens, so the share request made while the tab opens is already
        // recorded.
        List<String> answered = answeredRequests();
        MainActivity main = mineTab(100001);
        waitWithClock(() -> answered.stream().anyMatch(url -> url.contains("share/get.do")));
        // A null last toast means no toast was shown; the message carries the toast text if one
        // was.
        assertNull("the share answer was refused: " + lastToast(), lastToast());
        main.findViewById(R.id.share_layout).performClick();
        next(main, PayMentActivity.class);
    }

    @Test
    public void editMyDataRowByRow() {
        MainActivity main = mineTab(100001);
        ActivityController<MineDataActivity> ctl = dataScreen(main);
        SettingView basic = ctl.get().findViewById(R.id.setting_view_01);
        SettingView prefs = ctl.get().findViewById(R.id.setting_view_02);
        // Each list is the value column of every row, in row order, as values() reads it.
        assertEquals("[小雨, 24岁, 165cm, 50kg, 教师, 本科, 双鱼座]", values(basic));
        assertEquals("[眼睛, 单身, 看感觉, 唱歌/读书, 喜欢安静的午后]", values(prefs));
        assertEquals("3", text(ctl.get(), R.id.mine_album_count));

        // Each entry is {list, row, index to set on the dialog's NumberPicker, text the row must
        // show afterwards}; for example, index 7 on the age row must end as "25岁".
        Object[][] picks = {{basic, 1, 7, "25岁"}, {basic, 2, 22, "172cm"}, {basic, 3, 25, "60kg"}, {basic, 4, 1, "IT"},
                {basic, 5, 3, "硕士"}, {basic, 6, 0, "白羊座"}, {prefs, 0, 3, "腰"}, {prefs, 1, 1, "恋爱中"}, {prefs, 2, 1, "开放"}};
        for (Object[] p : picks) {
            SettingView view = (SettingView) p[0];
            int row = (Integer) p[1];
            rowOf(view, row).performClick();
            ((NumberPicker) findViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof NumberPicker).get(0)).setValue((Integer) p[2]);
            clickInDialog("确定");
            // The row shows the new value only after the server answers, so it is waited for
            // rather than asserted at once.
            waitWithClock(() -> p[3].equals(valueOf(view, row)));
        }

        rowOf(basic, 0).performClick();
        ChangeNicknameActivity nick = next(ctl.get(), ChangeNicknameActivity.class);
        assertEquals("小雨", text(nick, R.id.nickname_edit));
        enter(nick, R.id.nickname_edit, "小雨点", R.id.ok_btn);
        waitWithClock(nick::isFinishing);
        // A saved nickname must reach both the session's user and the header on the main screen.
        assertEquals("小雨点", StarLinkApplication.loginInfo.getUser().getNick());
        assertEquals("小雨点", text(main, R.id.mine_persion_title));

        rowOf(prefs, 4).performClick();
        ChangeSignActivity sign = next(ctl.get(), ChangeSignActivity.class);
        // a refusal (here the session is gone) is told and the screen stays open
        String token = StarLinkApplication.loginInfo.getToken();
        StarLinkApplication.loginInfo.setToken("gone");
        enter(sign, R.id.nickname_edit, "今天也要开心", R.id.ok_btn);
        waitWithClock(() -> "登录已失效".equals(lastToast()));
        assertFalse(sign.isFinishing());
        StarLinkApplication.loginInfo.setToken(token);
        // The field still holds the text, so the retry with the real token only taps OK again.
        sign.findViewById(R.id.ok_btn).performClick();
        waitWithClock(sign::isFinishing);

        // a second tap takes a tag back out of the choice
        rowOf(prefs, 3).performClick();
        MineSkillActivity skills = next(ctl.get(), MineSkillActivity.class);
        ViewGroup tags = skills.findViewById(R.id.multiselect_flowlayout);
        // Tapping children 1, 2 and 4, then 2 again, leaves 1 and 4 chosen; the prefs row is later
        // expected to read "跳舞/健身".
        tags.getChildAt(1).performClick();
        tags.getChildAt(2).performClick();
        tags.getChildAt(4).performClick();
        tags.getChildAt(2).performClick();
        assertFalse(tags.getChildAt(2).isSelected());
        skills.findViewById(R.id.multiselect_save_btn).performClick();
        waitWithClock(skills::isFinishing);

        // The data screen reloads on resume, so every edit above must come back from the server.
        ctl.pause().resume();
        waitWithClock(() -> values(basic).equals("[小雨点, 25岁, 172cm, 60kg, IT, 硕士, 白羊座]"));
        assertEquals("[腰, 恋爱中, 开放, 跳舞/健身, 今天也要开心]", values(prefs));

        // a reload with no network fails with no message: it is told, and its loading dialog goes
        offline(() -> {
            ctl.pause().resume();
            // Waiting inside offline makes the failed reload finish before the network returns.
            waitFor(() -> !pending("user/get.do"));
        });
        assertEquals("网络开小差了，请检查网络设置!", lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void answerAQuestionThenChangeIt() {
        ActivityController<MineDataActivity> ctl = dataScreen(mineTab(100001));
        ListView answered = ctl.get().findViewById(R.id.mine_emotionlist);
        // Two answered questions are in the stub data for user 100001.
        assertEquals(2, answered.getAdapter().getCount());

        rowOf(ctl.get().findViewById(R.id.setting_view_03), 0).performClick();
        QuestionActivity questions = next(ctl.get(), QuestionActivity.class);
        ListView list = questions.findViewById(R.id.mine_question_list);
        waitWithClock(() -> list.getAdapter().getCount() == 6);
        // Position 1 is the second of the six questions; its text must carry through to the answer
        // screen.
        list.performItemClick(null, 1, 0);
        AnswerActivity answer = next(questions, AnswerActivity.class);
        assertEquals("你最喜欢的旅行地是哪里？", text(answer, R.id.answer_question_tv));
        enter(answer, R.id.et_content, "海边", R.id.answer_send);
        waitWithClock(answer::isFinishing);
        ctl.pause().resume();
        // The new answer is appended, so the list grows from 2 to 3 with it at position 2.
        waitWithClock(() -> answered.getAdapter().getCount() == 3);
        assertEquals("海边", text(answered, 2, R.id.emotion_ans_tv));

        answered.performItemClick(null, 2, 0);
        AnswerActivity change = next(ctl.get(), AnswerActivity.class);
        // Opening an existing answer fills the field with it; saving must replace it, so the count
        // stays at 3.
        assertEquals("海边", text(change, R.id.et_content));
        enter(change, R.id.et_content, "三亚的海边", R.id.answer_send);
        waitWithClock(change::isFinishing);
        ctl.pause().resume();
        waitWithClock(() -> "三亚的海边".equals(text(answered, 2, R.id.emotion_ans_tv)) && answered.getAdapter().getCount() == 3);
    }

    @Test
    public void myAlbumOpensDeletesUploadsAndPages() throws Exception {
        AlbumsActivity albums = album(mineTab(100001));
        RecyclerView grid = albums.findViewById(R.id.list);
        // Three photos (the data screen counted 3) plus the add cell, which is always the last
        // position.
        assertEquals(4, grid.getAdapter().getItemCount());

        row(grid, 1).performClick();
        // Tapping position 1 opens the viewer at the second of three photos.
        assertEquals("2/3", text(next(albums, PhotoViewPagerActivity.class), R.id.page_tx));

        // a delete with no network fails with no message: it is told, and its loading dialog goes
        longPress(row(grid, 0));
        offline(() -> {
            clickInDialog("确定");
            waitFor(() -> !pending("photo/delete.do"));
        });
        assertEquals("网络开小差了，请检查网络设置!", lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Online, the same delete succeeds: 4 cells become 2 photos plus the add cell.
        longPress(row(grid, 0));
        clickInDialog("确定");
        waitWithClock(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("删除成功", lastToast());
        // The long press must not also start the viewer through the cell's click.
        assertFalse("the long press also opened the photo", String.valueOf(shadowOf(albums).getNextStartedActivity()).contains("PhotoViewPager"));
        assertCellsShowTheirKind(grid);

        // an upload the server refuses (here the session is gone) is not told as done
        String token = StarLinkApplication.loginInfo.getToken();
        StarLinkApplication.loginInfo.setToken("gone");
        uploadFromGallery(albums, 1);
        // The refused upload leaves the count unchanged, as the next wait to 12 shows.
        waitWithClock(() -> "上传失败，请重新上传！".equals(lastToast()));
        StarLinkApplication.loginInfo.setToken(token);
        // 2 photos + 9 uploads = 11 photos plus the add cell = 12; the camera shot below makes 13.
        uploadFromGallery(albums, 9);
        waitWithClock(() -> grid.getAdapter().getItemCount() == 12);
        assertEquals("上传成功！", lastToast());
        assertCellsShowTheirKind(grid);

        addCell(grid).performClick();
        clickInDialog("拍照");
        shoot(albums, 666, 40);
        waitWithClock(() -> grid.getAdapter().getItemCount() == 13);

        // 12 photos + 9 = 21, but only 16 cells appear and the pull-up brings 22; the counts fit a
        // first page of 15 photos plus the add cell.
        uploadFromGallery(albums, 9);
        waitWithClock(() -> grid.getAdapter().getItemCount() == 16);
        pullUp(grid);
        waitWithClock(() -> grid.getAdapter().getItemCount() == 22);
        addCell(grid);
        assertCellsShowTheirKind(grid);
    }

    @Test
    public void lampsListBothWaysPagedAndOpenProfiles() throws Exception {
        MainActivity main = mineTab(100016);
        main.findViewById(R.id.brustlight_layout).performClick();
        BrustLightActivity lamps = next(main, BrustLightActivity.class);
        RecyclerView in = lampList(lamps, 0);
        RecyclerView out = lampList(lamps, 1);
        waitWithClock(() -> noLamps(in).getVisibility() == View.VISIBLE && noLamps(out).getVisibility() == View.VISIBLE);

        String signup = get("http://app.example/signup.do?username=" + URLEncoder.encode("灯灯", "UTF-8") + "&sex=" + URLEncoder.encode("男", "UTF-8"));
        // The regex keeps the digits after "uid": in the signup answer, e.g. {"uid":100017,...}
        // gives 100017.
        long newcomer = Long.parseLong(signup.replaceAll(".*\"uid\":(\\d+).*", "$1"));
        // Every user from 100001 to the newcomer lights 100016, except 100016 itself, which lights
        // 100003: with the 16 senders the counts assume, "in" shows a first page of 15 and "out"
        // holds one lamp.
        for (long uid = 100001; uid <= newcomer; uid++) {
            light(uid, uid == 100016 ? 100003 : 100016);
        }
        pullDown(in);
        pullDown(out);
        waitWithClock(() -> in.getAdapter().getItemCount() == 15 && out.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, noLamps(in).getVisibility());
        assertEquals(View.GONE, noLamps(out).getVisibility());

        // a load-more the server refuses (here the session is gone) leaves its page to the next one
        pullUpAfterARefusal(in, "登录已失效");
        waitWithClock(() -> in.getAdapter().getItemCount() == 16);

        // The only lamp 100016 sent went to 100003, shown by nickname; tapping it opens that
        // profile.
        assertEquals("晴天", text(row(out, 0), R.id.brustlight_page_name));
        row(out, 0).performClick();
        assertProfileOpened(lamps, "100003");

        // refusals that come after the user has left the screen
        StarLinkApplication.loginInfo.setToken("gone");
        main.findViewById(R.id.brustlight_layout).performClick();
        nextController(main, BrustLightActivity.class).pause().stop().destroy();
        waitFor(() -> !pending("lamp/list"));
    }

    @Test
    public void recentVisitorsPagedAndOpenProfiles() {
        MainActivity main = mineTab(100016);
        main.findViewById(R.id.recentvisit_layout).performClick();
        RecentVisitActivity visits = next(main, RecentVisitActivity.class);
        RecyclerView list = visits.findViewById(R.id.recentvisit_list);
        View none = visits.findViewById(R.id.default_visit);
        waitWithClock(() -> none.getVisibility() == View.VISIBLE);

        // Each of users 100001 to 100015 views 100016's profile once, in uid order.
        for (long uid = 100001; uid <= 100015; uid++) {
            get("http://api.service.example/user/getByUid.do?uid=100016&token=" + BackendServer.openSession(uid));
        }
        pullDown(list);
        // The first page holds 10 visitors; the pull-up adds the remaining 5.
        waitWithClock(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals("一一", text(row(list, 0), R.id.brustlight_page_name));
        pullUp(list);
        waitWithClock(() -> list.getAdapter().getItemCount() == 15);
        // Rows run from the latest visitor to the earliest, so the last row, 14, is 100001.
        row(list, 14).performClick();
        assertProfileOpened(visits, "100001");
    }

    @Test
    public void emptyNicknameIsRefused() {
        loginAs(100001, "123456");
        ChangeNicknameActivity nick = Robolectric.buildActivity(ChangeNicknameActivity.class).setup().get();
        enter(nick, R.id.nickname_edit, "", R.id.ok_btn);
        // The empty name is refused synchronously, so it is asserted without waiting.
        assertEquals("昵称不能为空", lastToast());
        // The toast record is reset so that the whitespace case cannot pass on the first toast.
        ShadowToast.reset();
        enter(nick, R.id.nickname_edit, "   ", R.id.ok_btn);
        waitWithClock(() -> "昵称不能为空".equals(lastToast()) && !nick.isFinishing());
        // Neither refusal may change the stored nickname.
        assertEquals("小雨", StarLinkApplication.loginInfo.getUser().getNick());
    }

    // ---- helpers

    private static MainActivity mineTab(long uid) {
        // Logs in as uid through mainScreen and switches to the "我" tab.
        MainActivity main = mainScreen(uid);
        tab(main, "我").performClick();
        return main;
    }

    /**
     * Counts the slots in a row of avatar slots whose first child is an ImageView that already has
     * a drawable; empty slots count zero.
     */
    private static int avatars(MainActivity main, int rowId) {
        ViewGroup row = main.findViewById(rowId);
        return (int) IntStream.range(0, row.getChildCount()).mapToObj(i -> (ViewGroup) row.getChildAt(i))
                .filter(slot -> slot.getChildCount() > 0 && ((ImageView) slot.getChildAt(0)).getDrawable() != null).count();
    }

    /** "My data" from the Mine tab; its controller pauses and resumes it as leaving and coming back do. */
    private static ActivityController<MineDataActivity> dataScreen(MainActivity main) {
        main.findViewById(R.id.mine_setting_layout).performClick();
        ActivityController<MineDataActivity> ctl = nextController(main, MineDataActivity.class);
        // The first row's value stays empty until the user data arrives, so it marks a finished
        // load.
        waitWithClock(() -> !valueOf(ctl.get().findViewById(R.id.setting_view_01), 0).isEmpty());
        return ctl;
    }

    private static View rowOf(SettingView view, int row) {
        // Rows sit at even child indexes, so row 3 is child 6; values() counts childCount / 2
        // rows.
        return view.getChildAt(row * 2);
    }

    private static String valueOf(SettingView view, int row) {
        // The second child of a row is the TextView that holds its value.
        return ((TextView) ((ViewGroup) rowOf(view, row)).getChildAt(1)).getText().toString();
    }

    private static String values(SettingView view) {
        return IntStream.range(0, view.getChildCount() / 2).mapToObj(i -> valueOf(view, i)).collect(Collectors.toList()).toString();
    }

    private static void enter(Activity screen, int field, String text, int button) {
        type(screen, field, text);
        screen.findViewById(button).performClick();
    }

    private static AlbumsActivity album(MainActivity main) {
        MineDataActivity data = dataScreen(main).get();
        data.findViewById(R.id.mine_user_album_layout).performClick();
        AlbumsActivity albums = next(data, AlbumsActivity.class);
        RecyclerView grid = albums.findViewById(R.id.list);
        // More than one cell means photos arrived besides the add cell.
        waitWithClock(() -> grid.getAdapter().getItemCount() > 1);
        return albums;
    }

    /** Reused cells show their own kind: no add icon behind a photo, no photo in the add cell. */
    private static void assertCellsShowTheirKind(RecyclerView grid) {
        // Runs pending main-looper work so recycled cells are bound before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView photo = grid.getChildAt(i).findViewById(R.id.photo_iv);
            // The last adapter position is the add cell: it has a background and no drawable,
            // while photo cells have no background.
            boolean add = grid.getChildAdapterPosition(grid.getChildAt(i)) == grid.getAdapter().getItemCount() - 1;
            assertEquals(add, photo.getBackground() != null);
            assertTrue(!add || photo.getDrawable() == null);
        }
    }

    private static View addCell(RecyclerView grid) {
        return row(grid, grid.getAdapter().getItemCount() - 1);
    }

    /** The add cell, "相册选择", and the gallery hands back this many pictures. */
    private static void uploadFromGallery(AlbumsActivity albums, int count) throws Exception {
        addCell(albums.findViewById(R.id.list)).performClick();
        clickInDialog("相册选择");
        // The first picture goes into the ClipData constructor, so the loop starts at 1 to reach
        // count items; the gallery request code is 999.
        ClipData picked = ClipData.newRawUri(null, Uri.fromFile(image(albums, 30, 20)));
        for (int i = 1; i < count; i++) {
            picked.addItem(new ClipData.Item(Uri.fromFile(image(albums, 30, 20))));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        reply(albums, 999, result);
    }

    private static RecyclerView lampList(BrustLightActivity lamps, int page) {
        // Picks the fragment by its ARGS_PAGE argument (0 is the lamps received, 1 the lamps
        // sent); get() throws if no such page exists.
        return lamps.getSupportFragmentManager().getFragments().stream().filter(f -> f.getArguments().getInt("ARGS_PAGE") == page)
                .findFirst().get().getView().findViewById(R.id.recyclerview_brustlight_content);
    }

    /** The view a lamp list's page shows while the list is empty. */
    private static View noLamps(RecyclerView list) {
        // The empty view is a sibling found two parents above the list.
        return ((View) list.getParent().getParent()).findViewById(R.id.default_brustlight);
    }

    private static void assertProfileOpened(Activity from, String uid) {
        // Takes the next started activity from the screen and checks it is the profile screen with
        // the uid as a string extra.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(OnlinePersionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uid, intent.getStringExtra("uid"));
    }

    /** `from` lights up `to` (lamp/add.do takes VIPs only, so `from` buys a VIP pack first). */
    private static void light(long from, long to) {
        buyPack(from, 2);
        // The lamp/add answer must contain "success", or the lamp counts later would not match.
        assertTrue(get("http://api.service.example/lamp/add.do?uid=" + to + "&token=" + BackendServer.openSession(from)).contains("success"));
    }

    /** Hands the app's request for a result (gallery, camera, crop) its answer, after checking the request code. */
    private static Intent reply(Activity activity, int requestCode, Intent data) {
        // Consumes the next started-for-result intent, so every pending request needs its own
        // reply in the order it was started.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        // The request intent is returned; the callers in this class ignore it.
        return started.intent;
    }

    /** As the camera or crop app: a square picture into the FileProvider uri of EXTRA_OUTPUT (res/xml/file_paths), then OK. */
    private static void shoot(Activity activity, int requestCode, int size) throws Exception {
        // Peeked, not taken, so reply can still take the same request afterwards.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lanmevik.aa.fileprovider", output.getAuthority());
        // The picture is moved into the external Pictures folder under the uri's last segment, the
        // file FileProvider maps the uri to.
        assertTrue(image(activity, size, size).renameTo(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment())));
        // A null data intent matches cameras, which answer through EXTRA_OUTPUT and not through
        // data.
        reply(activity, requestCode, null);
    }

    private static File image(Context context, int width, int height) throws Exception {
        // A new temp file each time, so uploads of several pictures never share a file.
        File file = File.createTempFile("picked", ".jpg", context.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A new headPic in the session and the saved login, and the uploaded image shown. */
    private static String awaitNewHeadPic(MainActivity main, String old, int width) {
        // Waits until the session's headPic differs from old, then checks that the URL is an
        // upload, that it is saved and that a success toast was shown.
        waitWithClock(() -> !old.equals(StarLinkApplication.loginInfo.getUser().getHeadPic()));
        String headPic = StarLinkApplication.loginInfo.getUser().getHeadPic();
        assertTrue(headPic, headPic.startsWith("http://app.example/upload/"));
        assertTrue(PreferenceUtils.getString("login_user", "", main).contains(headPic));
        assertEquals("上传成功！", lastToast());
        ImageView head = main.findViewById(R.id.mine_head);
        // The width check ties the shown bitmap to the picture just answered, e.g. 20 after the
        // crop and 40 after the camera.
        waitWithClock(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == width);
        return headPic;
    }

    private static String text(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row for the position, whether or not
        // it is on screen.
        return text(list.getAdapter().getView(position, null, list), id);
    }
}
