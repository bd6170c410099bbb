package com.lanmevik.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.framework.widget.TabBar;
import com.lanmevik.aa.framework.widget.settingview.SettingView;
import com.google.gson.JsonParser;
import com.lanmevik.aa.logic.api.PhotoApi;
import com.lanmevik.aa.logic.api.UserApi;
import com.lanmevik.aa.ui.mine.AlbumsActivity;
import com.lanmevik.aa.ui.mine.AnswerActivity;
import com.lanmevik.aa.ui.mine.BrustLightActivity;
import com.lanmevik.aa.ui.mine.ChangeNicknameActivity;
import com.lanmevik.aa.ui.mine.ChangeSignActivity;
import com.lanmevik.aa.ui.mine.MineDataActivity;
import com.lanmevik.aa.ui.mine.MineFragment;
import com.lanmevik.aa.ui.mine.MineSkillActivity;
import com.lanmevik.aa.ui.mine.PhotoViewPagerActivity;
import com.lanmevik.aa.ui.mine.QuestionActivity;
import com.lanmevik.aa.ui.mine.RecentVisitActivity;
import com.lanmevik.aa.ui.online.OnlinePersionActivity;
import com.lanmevik.aa.ui.root.LoginActivity;
import com.lanmevik.aa.ui.root.MainActivity;
import com.lanmevik.aa.ui.root.PayMentActivity;
import com.lanmevik.aa.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

/**
 * The uploads go to https addresses. Robolectric's Conscrypt keeps the trust manager it made before
 * BackendServer.start named its trust store; without Conscrypt the JVM's own TLS reads that setting.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MineJobsTest extends AppTestBase {

    @Test
    public void mineTabShowsProfileAndRefreshesOnReturn() throws Exception {
        MainActivity main = mineTab(100003);
        assertEquals("晴天", ((TextView) main.findViewById(R.id.mine_persion_title)).getText().toString());
        assertEquals("200", ((TextView) main.findViewById(R.id.mine_gift_balance)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_vip).getVisibility());
        await(() -> ((ImageView) main.findViewById(R.id.mine_head)).getDrawable() != null);
        await(() -> avatars(main, R.id.mine_brustlight_layout) == 1);
        assertEquals(0, avatars(main, R.id.mine_recentvisit_layout));

        call("http://api.service.example/user/getByUid.do?uid=100003&token=" + BackendServer.openSession(100004));
        tab(main, 0);
        tab(main, 3);
        await(() -> avatars(main, R.id.mine_recentvisit_layout) == 1);
    }

    @Test
    public void avatarFromGalleryAndCameraIsUploadedAndShown() throws Exception {
        MainActivity main = mineTab(100001);
        ImageView head = main.findViewById(R.id.mine_head);
        ComponentName cropApp = new ComponentName("com.example.gallery", "com.example.gallery.Crop");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(cropApp);
        IntentFilter crops = new IntentFilter("com.android.camera.action.CROP", "image/*");
        crops.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(cropApp, crops);

        head.performClick();
        clickInDialog("相册选择");
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2000, pick.requestCode);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(main, 30, 20))));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3000, crop.requestCode);
        writeTo(main, crop.intent, 20, 20);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        String first = awaitNewHeadPic(main, "http://app.example/img/head100001.png", 20);

        head.performClick();
        clickInDialog("拍照");
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(666, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writeTo(main, camera.intent, 40, 40);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        awaitNewHeadPic(main, first, 40);
    }

    @Test
    public void logOutClearsTokenAndShowsLogin() {
        MainActivity main = mineTab(100001);
        main.findViewById(R.id.exit_layout).performClick();
        clickInDialog("确定");
        await(main::isFinishing);
        assertEquals("", StarLinkApplication.loginInfo.getToken());
        assertTrue(PreferenceUtils.getString2("login_user", "", main).contains("\"token\":\"\""));
        next(main, LoginActivity.class);
    }

    @Test
    public void shareRowFetchesShareInfoAndOpensPayment() throws Exception {
        MainActivity main = mineTab(100001);
        Field title = MineFragment.class.getDeclaredField("shareTitle");
        title.setAccessible(true);
        Object fragment = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment).findFirst().get();
        await(() -> "心动交友".equals(title.get(fragment)));
        main.findViewById(R.id.share_layout).performClick();
        assertEquals(PayMentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dataScreenShowsProfileAndEachPickerSaves() {
        ActivityController<MineDataActivity> ctl = dataScreen(mineTab(100001));
        MineDataActivity data = ctl.get();
        SettingView basic = data.findViewById(R.id.setting_view_01);
        SettingView prefs = data.findViewById(R.id.setting_view_02);
        assertEquals("[小雨, 24岁, 165cm, 50kg, 教师, 本科, 双鱼座]", values(basic));
        assertEquals("[眼睛, 单身, 看感觉, 唱歌/读书, 喜欢安静的午后]", values(prefs));
        assertEquals("3", ((TextView) data.findViewById(R.id.mine_album_count)).getText().toString());

        Object[][] picks = {{basic, 1, 7, "25岁"}, {basic, 2, 22, "172cm"}, {basic, 3, 25, "60kg"}, {basic, 4, 1, "IT"},
                {basic, 5, 3, "硕士"}, {basic, 6, 0, "白羊座"}, {prefs, 0, 3, "腰"}, {prefs, 1, 1, "恋爱中"}, {prefs, 2, 1, "开放"}};
        for (Object[] p : picks) {
            SettingView view = (SettingView) p[0];
            int row = (Integer) p[1];
            rowOf(view, row).performClick();
            ((NumberPicker) findType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class)).setValue((Integer) p[2]);
            clickInDialog("确定");
            await(() -> p[3].equals(valueOf(view, row)));
        }
        ctl.pause().resume();
        await(() -> values(basic).equals("[小雨, 25岁, 172cm, 60kg, IT, 硕士, 白羊座]"));
        assertEquals("[腰, 恋爱中, 开放, 唱歌/读书, 喜欢安静的午后]", values(prefs));
    }

    @Test
    public void nicknameSignatureAndSkillsSave() {
        MainActivity main = mineTab(100001);
        ActivityController<MineDataActivity> ctl = dataScreen(main);
        SettingView basic = ctl.get().findViewById(R.id.setting_view_01);
        SettingView prefs = ctl.get().findViewById(R.id.setting_view_02);

        rowOf(basic, 0).performClick();
        ChangeNicknameActivity nick = next(ctl.get(), ChangeNicknameActivity.class);
        assertEquals("小雨", ((EditText) nick.findViewById(R.id.nickname_edit)).getText().toString());
        ((EditText) nick.findViewById(R.id.nickname_edit)).setText("小雨点");
        nick.findViewById(R.id.ok_btn).performClick();
        await(nick::isFinishing);
        assertEquals("小雨点", StarLinkApplication.loginInfo.getUser().getNick());
        assertEquals("小雨点", ((TextView) main.findViewById(R.id.mine_persion_title)).getText().toString());

        rowOf(prefs, 4).performClick();
        ChangeSignActivity sign = next(ctl.get(), ChangeSignActivity.class);
        ((EditText) sign.findViewById(R.id.nickname_edit)).setText("今天也要开心");
        sign.findViewById(R.id.ok_btn).performClick();
        await(sign::isFinishing);

        rowOf(prefs, 3).performClick();
        MineSkillActivity skills = next(ctl.get(), MineSkillActivity.class);
        ViewGroup tags = skills.findViewById(R.id.multiselect_flowlayout);
        tags.getChildAt(1).performClick();
        tags.getChildAt(4).performClick();
        skills.findViewById(R.id.multiselect_save_btn).performClick();
        await(skills::isFinishing);

        ctl.pause().resume();
        await(() -> valueOf(basic, 0).equals("小雨点"));
        assertEquals("跳舞/健身", valueOf(prefs, 3));
        assertEquals("今天也要开心", valueOf(prefs, 4));
    }

    @Test
    public void answerAQuestionThenChangeIt() {
        ActivityController<MineDataActivity> ctl = dataScreen(mineTab(100001));
        ListView answered = ctl.get().findViewById(R.id.mine_emotionlist);
        assertEquals(2, answered.getAdapter().getCount());

        rowOf(ctl.get().findViewById(R.id.setting_view_03), 0).performClick();
        QuestionActivity questions = next(ctl.get(), QuestionActivity.class);
        ListView list = questions.findViewById(R.id.mine_question_list);
        await(() -> list.getAdapter().getCount() == 6);
        assertEquals("你最喜欢的旅行地是哪里？", text(list, 1, R.id.question_tv));
        list.performItemClick(null, 1, 0);
        assertTrue(questions.isFinishing());
        AnswerActivity answer = next(questions, AnswerActivity.class);
        assertEquals("你最喜欢的旅行地是哪里？", ((TextView) answer.findViewById(R.id.answer_question_tv)).getText().toString());
        ((EditText) answer.findViewById(R.id.et_content)).setText("海边");
        assertEquals("2/100", ((TextView) answer.findViewById(R.id.tv_num)).getText().toString());
        answer.findViewById(R.id.answer_send).performClick();
        await(answer::isFinishing);
        ctl.pause().resume();
        await(() -> answered.getAdapter().getCount() == 3);
        assertEquals("海边", text(answered, 2, R.id.emotion_ans_tv));

        answered.performItemClick(null, 2, 0);
        AnswerActivity change = next(ctl.get(), AnswerActivity.class);
        EditText field = change.findViewById(R.id.et_content);
        assertEquals("海边", field.getText().toString());
        field.setText("三亚的海边");
        change.findViewById(R.id.answer_send).performClick();
        await(change::isFinishing);
        ctl.pause().resume();
        await(() -> "三亚的海边".equals(text(answered, 2, R.id.emotion_ans_tv)));
        assertEquals(3, answered.getAdapter().getCount());
    }

    @Test
    public void albumOpensAPhotoAndDeletesOnLongPress() {
        AlbumsActivity albums = album(mineTab(100001));
        RecyclerView grid = albums.findViewById(R.id.list);
        assertEquals(4, grid.getAdapter().getItemCount());

        cell(grid, 1).performClick();
        PhotoViewPagerActivity viewer = next(albums, PhotoViewPagerActivity.class);
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.page_tx)).getText().toString());

        View first = cell(grid, 0);
        long now = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        first.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        clickInDialog("确定");
        await(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("删除成功", lastToast());
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(albums).getNextStartedActivity()) != null; ) {
            started.add(String.valueOf(intent.getComponent()));
        }
        assertFalse("the long press also opened the photo", started.toString().contains("PhotoViewPagerActivity"));
    }

    @Test
    public void albumUploadsFromGalleryAndCameraAndPages() throws Exception {
        AlbumsActivity albums = album(mineTab(100001));
        RecyclerView grid = albums.findViewById(R.id.list);
        uploadFromGallery(albums, 9);
        await(() -> grid.getAdapter().getItemCount() == 13);
        assertEquals("上传成功！", lastToast());

        addCell(grid).performClick();
        clickInDialog("拍照");
        ShadowActivity.IntentForResult camera = shadowOf(albums).getNextStartedActivityForResult();
        assertEquals(666, camera.requestCode);
        writeTo(albums, camera.intent, 40, 30);
        shadowOf(albums).receiveResult(camera.intent, Activity.RESULT_OK, null);
        await(() -> grid.getAdapter().getItemCount() == 14);

        uploadFromGallery(albums, 9);
        await(() -> grid.getAdapter().getItemCount() == 16);
        pullUp(grid);
        await(() -> grid.getAdapter().getItemCount() == 23);
    }

    @Test
    public void lampsListBothWaysPagedAndOpenProfiles() throws Exception {
        for (long uid = 100001; uid <= 100015; uid++) {
            light(uid, 100016);
        }
        String signup = call("http://app.example/signup.do?username=" + URLEncoder.encode("灯灯", "UTF-8") + "&sex=" + URLEncoder.encode("男", "UTF-8"));
        light(JsonParser.parseString(signup).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("user").get("uid").getAsLong(), 100016);
        light(100016, 100003);
        MainActivity main = mineTab(100016);
        main.findViewById(R.id.brustlight_layout).performClick();
        BrustLightActivity lamps = next(main, BrustLightActivity.class);
        View in = lampPage(lamps, 0);
        View out = lampPage(lamps, 1);
        RecyclerView inList = in.findViewById(R.id.recyclerview_brustlight_content);
        RecyclerView outList = out.findViewById(R.id.recyclerview_brustlight_content);
        await(() -> inList.getAdapter().getItemCount() == 15 && outList.getAdapter().getItemCount() == 1);
        pullUp(inList);
        await(() -> inList.getAdapter().getItemCount() == 16);

        await(() -> cell(outList, 0) != null);
        assertEquals("晴天", ((TextView) cell(outList, 0).findViewById(R.id.brustlight_page_name)).getText().toString());
        cell(outList, 0).performClick();
        assertProfileOpened(lamps, "100003");
    }

    @Test
    public void recentVisitorsPagedAndOpenProfiles() throws Exception {
        for (long uid = 100002; uid <= 100016; uid++) {
            call("http://api.service.example/user/getByUid.do?uid=100001&token=" + BackendServer.openSession(uid));
        }
        MainActivity main = mineTab(100001);
        main.findViewById(R.id.recentvisit_layout).performClick();
        RecentVisitActivity visits = next(main, RecentVisitActivity.class);
        RecyclerView list = visits.findViewById(R.id.recentvisit_list);
        await(() -> list.getAdapter().getItemCount() == 10 && cell(list, 0) != null);
        assertEquals("南风", ((TextView) cell(list, 0).findViewById(R.id.brustlight_page_name)).getText().toString());
        pullUp(list);
        await(() -> list.getAdapter().getItemCount() == 15);
        list.scrollToPosition(0);
        await(() -> cell(list, 0) != null);
        cell(list, 0).performClick();
        assertProfileOpened(visits, "100016");
    }

    @Test
    public void someoneElsesPhotoCannotBeDeleted() {
        loginAs(100001, "123456");
        AlbumsActivity theirs = Robolectric.buildActivity(AlbumsActivity.class,
                new Intent(StarLinkApplication.instance, AlbumsActivity.class).putExtra("com.nexion.uid", 100002L)).setup().get();
        RecyclerView grid = theirs.findViewById(R.id.list);
        await(() -> grid.getAdapter().getItemCount() == 4 && cell(grid, 0) != null);
        Dialog before = ShadowDialog.getLatestDialog();
        cell(grid, 0).performLongClick();
        assertTrue(before == ShadowDialog.getLatestDialog());

        String[] answer = new String[2];
        PhotoApi.getInstance().deletePhoto("4", (result, status) -> {
            answer[0] = status;
            answer[1] = result.getMessage();
        });
        await(() -> answer[0] != null);
        assertEquals("不能删除别人的照片", answer[1]);
        theirs.recreate();
        RecyclerView again = theirs.findViewById(R.id.list);
        await(() -> again.getAdapter().getItemCount() == 4);
    }

    @Test
    public void emptyNicknameIsRefused() {
        loginAs(100001, "123456");
        ChangeNicknameActivity nick = Robolectric.buildActivity(ChangeNicknameActivity.class).setup().get();
        EditText edit = nick.findViewById(R.id.nickname_edit);
        edit.setText("");
        nick.findViewById(R.id.ok_btn).performClick();
        assertEquals("昵称不能为空", lastToast());
        ShadowToast.reset();
        edit.setText("   ");
        nick.findViewById(R.id.ok_btn).performClick();
        await(() -> "昵称不能为空".equals(lastToast()) && !nick.isFinishing());
        assertEquals("小雨", StarLinkApplication.loginInfo.getUser().getNick());
    }

    @Test
    public void unknownFieldIsRefused() {
        loginAs(100001, "123456");
        String[] answer = new String[2];
        UserApi.getInstance().updateUserField("salary", "8000", (result, status) -> {
            answer[0] = status;
            answer[1] = result.getMessage();
        });
        await(() -> answer[0] != null);
        assertEquals("error", answer[0]);
        assertEquals("未知的字段：salary", answer[1]);
    }

    // ---- helpers

    /** Opens "my data" from the Mine tab and waits for the profile to show. */
    private static ActivityController<MineDataActivity> dataScreen(MainActivity main) {
        main.findViewById(R.id.mine_setting_layout).performClick();
        ActivityController<MineDataActivity> ctl = start(main, MineDataActivity.class);
        SettingView basic = ctl.get().findViewById(R.id.setting_view_01);
        await(() -> !valueOf(basic, 0).isEmpty());
        return ctl;
    }

    /** The list of one tab of the lamps screen: 0 who lit me, 1 whom I lit. */
    private static View lampPage(BrustLightActivity lamps, int page) {
        for (Fragment f : lamps.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("ARGS_PAGE") == page) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** Scrolls to the end of the list and pulls up, which asks for the next page. */
    private static void pullUp(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await(() -> !list.canScrollVertically(1));
        View refresh = (View) list.getParent();
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private static void assertProfileOpened(Activity from, String uid) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(OnlinePersionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uid, intent.getStringExtra("uid"));
    }

    /** Another user lights up `to` through lamp/add.do, which takes VIPs only: one who is not buys a VIP pack first. */
    private static void light(long from, long to) throws Exception {
        String order = "vip" + from;
        call("http://app.shop-host.example/ipayNow/sign.do?paydata="
                + URLEncoder.encode("mhtOrderNo=" + order + "&consumerId=" + from + "&mhtReserved=2", "UTF-8"));
        BackendServer.markOrderPaid(order);
        assertTrue(call("http://api.service.example/lamp/add.do?uid=" + to + "&token=" + BackendServer.openSession(from)).contains("success"));
    }

    /** Opens my album from the Mine tab through "my data". */
    private static AlbumsActivity album(MainActivity main) {
        MineDataActivity data = dataScreen(main).get();
        data.findViewById(R.id.mine_user_album_layout).performClick();
        AlbumsActivity albums = next(data, AlbumsActivity.class);
        RecyclerView grid = albums.findViewById(R.id.list);
        await(() -> grid.getAdapter().getItemCount() > 1 && cell(grid, 0) != null);
        return albums;
    }

    private static View cell(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The last cell, which adds photos, scrolled into view. */
    private static View addCell(RecyclerView grid) {
        int add = grid.getAdapter().getItemCount() - 1;
        grid.scrollToPosition(add);
        await(() -> cell(grid, add) != null);
        return cell(grid, add);
    }

    /** The add cell, "相册选择", and the gallery hands back this many pictures. */
    private static void uploadFromGallery(AlbumsActivity albums, int count) throws Exception {
        addCell(albums.findViewById(R.id.list)).performClick();
        clickInDialog("相册选择");
        ShadowActivity.IntentForResult pick = shadowOf(albums).getNextStartedActivityForResult();
        assertEquals(999, pick.requestCode);
        ClipData picked = ClipData.newRawUri(null, Uri.fromFile(image(albums, 30, 20)));
        for (int i = 1; i < count; i++) {
            picked.addItem(new ClipData.Item(Uri.fromFile(image(albums, 30, 20))));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(albums).receiveResult(pick.intent, Activity.RESULT_OK, result);
    }

    /** Like next(), but keeps the controller, to pause and resume the screen as going and coming back does. */
    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The text of one view of a list row, as the list's adapter makes the row. */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static View rowOf(SettingView view, int row) {
        return view.getChildAt(row * 2);
    }

    private static String valueOf(SettingView view, int row) {
        return ((TextView) ((ViewGroup) rowOf(view, row)).getChildAt(1)).getText().toString();
    }

    private static String values(SettingView view) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < view.getChildCount() / 2; i++) {
            values.add(valueOf(view, i));
        }
        return values.toString();
    }

    private static View findType(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A picture of the given size, as a gallery or camera app would hand over. */
    private static File image(Context context, int width, int height) throws Exception {
        File file = File.createTempFile("picked", ".jpg", context.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * What the camera or crop app does: writes its picture where the intent's EXTRA_OUTPUT names, a
     * FileProvider uri of the app's "pictures" folder (res/xml/file_paths).
     */
    private static void writeTo(Context context, Intent intent, int width, int height) throws Exception {
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lanmevik.aa.fileprovider", output.getAuthority());
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        Files.copy(image(context, width, height).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Waits for the upload to end: a new headPic in the session and the saved login, the uploaded image shown. */
    private static String awaitNewHeadPic(MainActivity main, String old, int width) {
        await(() -> !old.equals(StarLinkApplication.loginInfo.getUser().getHeadPic()));
        String headPic = StarLinkApplication.loginInfo.getUser().getHeadPic();
        assertTrue(headPic, headPic.startsWith("http://app.example/upload/"));
        assertTrue(PreferenceUtils.getString2("login_user", "", main).contains(headPic));
        assertEquals("上传成功！", lastToast());
        ImageView head = main.findViewById(R.id.mine_head);
        await(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == width);
        return headPic;
    }

    /** waitFor that also lets the main looper's clock run, for what the app posts with a delay (images, dialogs). */
    private static void await(Callable<Boolean> condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** Logs in, opens the main screen and switches to the Mine tab. */
    private static MainActivity mineTab(long uid) {
        loginAs(uid, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, 3);
        return main;
    }

    private static void tab(MainActivity main, int which) {
        ((TabBar) main.findViewById(R.id.tabbar)).getChildAt(which).performClick();
    }

    /** Avatars in one of the Mine tab's five-slot rows whose image has arrived. */
    private static int avatars(MainActivity main, int rowId) {
        LinearLayout row = main.findViewById(rowId);
        int count = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            ViewGroup slot = (ViewGroup) row.getChildAt(i);
            if (slot.getChildCount() > 0 && ((ImageView) slot.getChildAt(0)).getDrawable() != null) {
                count++;
            }
        }
        return count;
    }

    /** Clicks the view showing this text in the dialog on top. */
    private static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no " + text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Another user's request straight to the backend (not the app's): it sets up what the app then shows. */
    private static String call(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
