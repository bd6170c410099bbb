package com.lanmevik.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.ui.community.SatinListActivity;
import com.lanmevik.aa.ui.community.SatinPhotoViewActivity;
import com.lanmevik.aa.ui.community.SatinWebViwe;
import com.lanmevik.aa.ui.mine.PhotoViewPagerActivity;
import com.lanmevik.aa.ui.root.MainActivity;
import com.lanmevik.aa.utils.ImageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import stub.backend.BackendServer;

public class CommunityJobsTest extends AppTestBase {

    @Test
    public void browseCategoriesAndPullDownToReload() {
        MainActivity main = communityTab();
        RecyclerView list = main.findViewById(R.id.communtion_list);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("内涵段子", text(first, R.id.community_title));
        assertEquals("每天一笑，烦恼全跑", text(first, R.id.community_content));
        shown((ImageView) first.findViewById(R.id.community_img));

        SwipeRefreshLayout refresh = pullDown(list);
        assertTrue(pending("category/list.do"));
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void browseCategoryPostsPageByPage() {
        RecyclerView list = jokes().findViewById(R.id.satin_list);
        assertEquals(12, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("小雨", text(first, R.id.satin_name));
        assertTrue(text(first, R.id.satin_content).startsWith("第1个段子："));
        assertTrue(text(first, R.id.satin_reflesh_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(R.mipmap.community_girl, shadowOf(first.findViewById(R.id.satin_sex_img).getBackground()).getCreatedFromResId());
        shown((ImageView) first.findViewById(R.id.satin_head_img));
        assertEquals(R.mipmap.community_boy, shadowOf(row(list, 1).findViewById(R.id.satin_sex_img).getBackground()).getCreatedFromResId());
        View fourth = row(list, 3);
        assertEquals("3", text(fourth, R.id.thumb_size));
        assertEquals("0", text(fourth, R.id.comment_size));
        ViewGroup grid = fourth.findViewById(R.id.ngl_images);
        assertEquals(3, grid.getChildCount());
        shown((ImageView) grid.getChildAt(2));

        pullUp(list);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        likeAs(100002, "c1001");
        pullDown(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12 && "1".equals(text(row(list, 0), R.id.thumb_size)));
    }

    @Test
    public void thumbUpAPost() {
        RecyclerView list = jokes().findViewById(R.id.satin_list);
        TextView thumb = row(list, 1).findViewById(R.id.thumb_size);
        assertEquals("1", thumb.getText().toString());
        thumb.performClick();
        waitFor(() -> "2".equals(thumb.getText().toString()));
        assertEquals(thumb.getResources().getColor(R.color.thumb_text_color), thumb.getCurrentTextColor());
        assertEquals(R.mipmap.select_satin_thumb, shadowOf(thumb.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void secondThumbUpIsNotCounted() {
        RecyclerView list = jokes().findViewById(R.id.satin_list);
        TextView thumb = row(list, 1).findViewById(R.id.thumb_size);
        thumb.performClick();
        waitFor(() -> "2".equals(thumb.getText().toString()));
        thumb.performClick();
        assertTrue(pending("addThumbUpNum.do"));
        waitFor(() -> !pending("addThumbUpNum.do"));
        assertEquals("2", thumb.getText().toString());

        SwipeRefreshLayout refresh = pullDown(list);
        waitFor(() -> !refresh.isRefreshing());
        TextView reloaded = row(list, 1).findViewById(R.id.thumb_size);
        assertEquals("2", reloaded.getText().toString());
        reloaded.performClick();
        assertEquals("您已经赞过", lastToast());
        assertFalse(pending("addThumbUpNum.do"));
    }

    @Test
    public void pullUpAfterTheLastPageLoadsNothing() {
        SatinListActivity posts = jokes();
        RecyclerView list = posts.findViewById(R.id.satin_list);
        pullUp(list);
        assertTrue(pending("community/list.do"));
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        pullUp(list);
        assertFalse(pending("community/list.do"));
        assertEquals(14, list.getAdapter().getItemCount());

        // Back from a post, the list starts again at the first page instead of adding the last one twice.
        row(list, 0).performClick();
        next(posts, SatinWebViwe.class);
        postsScreen.pause().resume();
        waitFor(() -> !pending("community/list.do"));
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void viewPostPhotos() {
        SatinListActivity posts = jokes();
        ViewGroup grid = row(posts.findViewById(R.id.satin_list), 3).findViewById(R.id.ngl_images);
        grid.getChildAt(1).performClick();
        SatinPhotoViewActivity photos = next(posts, SatinPhotoViewActivity.class);
        ViewPager pager = photos.findViewById(R.id.view_pager);
        TextView page = photos.findViewById(R.id.page_tx);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", page.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", page.getText().toString());
    }

    @Test
    public void openPostPage() {
        SatinListActivity posts = jokes();
        row(posts.findViewById(R.id.satin_list), 3).performClick();
        SatinWebViwe page = next(posts, SatinWebViwe.class);
        TextView title = page.findViewById(R.id.toolbar_title);
        assertEquals("内涵段子", title.getText().toString());
        WebView web = page.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://app.chatsite.example/html/bbs/index.html#/community/c1004/" + StarLinkApplication.loginInfo.getToken() + "/0", url);
        assertTrue(get(url).contains("Android.startPay"));

        Object android = shadowOf(web).getJavascriptInterface("Android");
        js(android, "setTitle", "阿杰");
        assertEquals("阿杰", title.getText().toString());

        js(android, "getList", 1, new String[]{"http://app.example/img/a.png", "http://app.example/img/b.png"});
        PhotoViewPagerActivity viewer = next(page, PhotoViewPagerActivity.class);
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.page_tx)).getText().toString());

        // Signing runs in the pay task; run it in place so the stand-in's answer is in before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        int score = StarLinkApplication.loginInfo.getUser().getScore();
        js(android, "startPay", "1", "{\"rechargeId\":2}");
        waitFor(() -> BackendServer.lastOrderId() != null);
        idle();
        assertFalse(page.isFinishing());
        assertTrue(lastToast().contains("交易状态:失败"));
        assertEquals("1990", BackendServer.orderAmount(BackendServer.lastOrderId()));
        assertEquals(score, StarLinkApplication.loginInfo.getUser().getScore());
        assertTrue(get("http://api.service.example/order/get.do?orderId=" + BackendServer.lastOrderId() + "&token="
                + StarLinkApplication.loginInfo.getToken()).contains("\"rechargeId\":2,\"payStatus\":0"));
    }

    // ---- helpers

    private ActivityController<SatinListActivity> postsScreen;

    private static MainActivity communityTab() {
        loginAs(100001, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(2).performClick();
        RecyclerView list = main.findViewById(R.id.communtion_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return main;
    }

    /** The first category's posts, opened from the Community tab. */
    private SatinListActivity jokes() {
        MainActivity main = communityTab();
        row(main.findViewById(R.id.communtion_list), 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SatinListActivity.class.getName(), intent.getComponent().getClassName());
        postsScreen = Robolectric.buildActivity(SatinListActivity.class, intent).setup();
        SatinListActivity posts = postsScreen.get();
        RecyclerView list = posts.findViewById(R.id.satin_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return posts;
    }

    /** Whether a request of the app to this path is sent and not yet answered. */
    private static boolean pending(String path) {
        boolean[] found = {false};
        ImageHelper.getRequestQueue().cancelAll(request -> {
            found[0] |= request.getUrl().contains(path);
            return false;
        });
        return found[0];
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for the image the view loads; ImageLoader hands answers over after a delay. */
    private static void shown(ImageView view) {
        waitFor(() -> {
            idle();
            return view.getDrawable() != null;
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Pulls the list down. The spinner then runs a view animation whose end starts the refresh;
     * Robolectric draws no frames, so the end is given as the last frame would give it.
     */
    private static SwipeRefreshLayout pullDown(RecyclerView list) {
        row(list, 0);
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

    private static void pullUp(RecyclerView list) {
        row(list, list.getAdapter().getItemCount() - 1);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        drag(refresh, refresh.getHeight() - 10, 10);
    }

    /** Calls a method of the page's bridge object as the WebView lets a page call it. */
    private static void js(Object bridge, String name, Object... args) {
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

    /** Another user's thumb-up, sent straight to the stand-in. */
    private static void likeAs(long uid, String communityId) {
        get("http://server.example/community/addThumbUpNum.do?token=" + BackendServer.openSession(uid) + "&communityId=" + communityId);
    }

    private static String get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
