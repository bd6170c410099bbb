package com.lanmevik.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.ui.community.SatinListActivity;
import com.lanmevik.aa.ui.community.SatinPhotoViewActivity;
import com.lanmevik.aa.ui.community.SatinWebViwe;
import com.lanmevik.aa.ui.mine.PhotoViewPagerActivity;
import com.lanmevik.aa.ui.root.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;


import stub.backend.BackendServer;

public class CommunityJobsTest extends AppTestBase {

    @Test
    public void browseCategoriesAndPullDownToReload() {
        MainActivity main = communityTab();
        RecyclerView list = main.findViewById(R.id.communtion_list);
        // The seed data gives three categories; the same count after the reload shows the
        // pull-down replaced the list instead of appending to it.
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("内涵段子", text(first, R.id.community_title));
        assertEquals("每天一笑，烦恼全跑", text(first, R.id.community_content));
        shown((ImageView) first.findViewById(R.id.community_img));

        SwipeRefreshLayout refresh = pullDown(list);
        // pullDown returns as soon as the refresh starts, so the category request is still
        // unanswered here; seeing it pending proves the pull really asked the server again.
        assertTrue(pending("category/list.do"));
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void browseCategoryPostsPageByPage() {
        RecyclerView list = jokes().findViewById(R.id.satin_list);
        // The first page holds 12 posts; the second page adds 2, which is why later waits expect
        // 14.
        assertEquals(12, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("小雨", text(first, R.id.satin_name));
        assertTrue(text(first, R.id.satin_content).startsWith("第1个段子："));
        // The time must be formatted to the minute: four-digit year, then two-digit month, day,
        // hour and minute.
        assertTrue(text(first, R.id.satin_reflesh_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The sex badge is checked by the resource its background drawable was created from: row 0
        // must use the girl icon and row 1 the boy icon.
        assertEquals(R.mipmap.community_girl, shadowOf(first.findViewById(R.id.satin_sex_img).getBackground()).getCreatedFromResId());
        shown((ImageView) first.findViewById(R.id.satin_head_img));
        assertEquals(R.mipmap.community_boy, shadowOf(row(list, 1).findViewById(R.id.satin_sex_img).getBackground()).getCreatedFromResId());
        View fourth = row(list, 3);
        assertEquals("3", text(fourth, R.id.thumb_size));
        assertEquals("0", text(fourth, R.id.comment_size));
        ViewGroup grid = fourth.findViewById(R.id.ngl_images);
        // The fourth post carries three images, one child of the grid each; waiting on the last
        // one shows every cell loads, not only the first.
        assertEquals(3, grid.getChildCount());
        shown((ImageView) grid.getChildAt(2));

        // A second page that fails to load is asked for again by the next pull.
        pullUpAfterARefusal(list, "登录已失效");
        // 12 + 2 = 14: reaching it means the page refused on the first pull was asked for again by
        // the second.
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        likeAs(100002, "c1001");
        pullDown(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12 && "1".equals(text(row(list, 0), R.id.thumb_size)));
    }

    @Test
    public void thumbUpAPost() {
        RecyclerView list = jokes().findViewById(R.id.satin_list);
        TextView thumb = row(list, 1).findViewById(R.id.thumb_size);
        TextView other = row(list, 3).findViewById(R.id.thumb_size);
        // Before any tap, row 1 reads 1; row 3 starts at 3 in the seed data.
        assertEquals("1", thumb.getText().toString());
        // Two quick taps on two posts: each answer marks the post its request was sent for.
        thumb.performClick();
        other.performClick();
        // No thumb-up request pending means both answers are in; each must have raised only its
        // own post, 1 to 2 and 3 to 4.
        waitFor(() -> !pending("addThumbUpNum.do"));
        assertEquals("2", text(row(list, 1), R.id.thumb_size));
        assertEquals("4", text(row(list, 3), R.id.thumb_size));

        // The like is the post's own: the next page draws the row again as liked, and a second tap sends nothing.
        pullUp(list);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        TextView liked = row(list, 1).findViewById(R.id.thumb_size);
        // After the second page redraws the list, row 1 must still show the liked count, the thumb
        // colour and the selected icon together.
        assertEquals("2", liked.getText().toString());
        assertEquals(liked.getResources().getColor(R.color.thumb_text_color), liked.getCurrentTextColor());
        assertEquals(R.mipmap.select_satin_thumb, shadowOf(liked.getCompoundDrawables()[0]).getCreatedFromResId());
        liked.performClick();
        // The repeated tap is answered on the device with a toast, and no new thumb-up request may
        // be queued.
        assertEquals("您已经赞过", lastToast());
        assertFalse(pending("addThumbUpNum.do"));
    }

    @Test
    public void pullUpAfterTheLastPageLoadsNothing() {
        SatinListActivity posts = jokes();
        RecyclerView list = posts.findViewById(R.id.satin_list);
        pullUp(list);
        // The second page's request is seen in flight right after the pull.
        assertTrue(pending("community/list.do"));
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        pullUp(list);
        assertFalse(pending("community/list.do"));
        assertEquals(14, list.getAdapter().getItemCount());

        // Back from a post, the list starts again at the first page instead of adding the last one twice.
        row(list, 0).performClick();
        next(posts, SatinWebViwe.class);
        // Pausing and resuming the list screen plays leaving for the post page and coming back; it
        // needs the controller jokes stored.
        postsScreen.pause().resume();
        waitFor(() -> !pending("community/list.do"));
        // Back to 12 rows means the resume reloaded page one and replaced the list.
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
        // Tapping the image at index 1 opens the viewer on that index; the page label is
        // one-based, so it reads 2/3, then 3/3 after moving to index 2.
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
        // The page address is built from the fourth post's id, c1004, the current session token
        // and a trailing 0.
        assertEquals("https://app.chatsite.example/html/bbs/index.html#/community/c1004/" + StarLinkApplication.loginInfo.getToken() + "/0", url);
        assertTrue(get(url).contains("Android.startPay"));

        // The bridge is the object registered under the name Android; js calls its
        // JavascriptInterface methods by reflection.
        Object android = shadowOf(web).getJavascriptInterface("Android");
        js(android, "setTitle", "阿杰");
        assertEquals("阿杰", title.getText().toString());

        // getList with index 1 and two image addresses opens the photo viewer on the second image,
        // hence 2/2.
        js(android, "getList", 1, new String[]{"http://app.example/img/a.png", "http://app.example/img/b.png"});
        PhotoViewPagerActivity viewer = next(page, PhotoViewPagerActivity.class);
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.page_tx)).getText().toString());

        // Signing runs in the pay task; run it in place so the stand-in's answer is in before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The score is read before paying so the test can show an unpaid order leaves it
        // unchanged.
        int score = StarLinkApplication.loginInfo.getUser().getScore();
        js(android, "startPay", "1", "{\"rechargeId\":2}");
        waitWithClock(() -> BackendServer.lastOrderId() != null && lastToast() != null && lastToast().contains("交易状态:失败"));
        assertFalse(page.isFinishing());
        // Pack 2 is ordered for 1990, the 19.9 price in hundredths; the order stays unpaid
        // (payStatus 0), the page stays open and the score is untouched.
        assertEquals("1990", BackendServer.orderAmount(BackendServer.lastOrderId()));
        assertEquals(score, StarLinkApplication.loginInfo.getUser().getScore());
        assertTrue(get("http://api.service.example/order/get.do?orderId=" + BackendServer.lastOrderId() + "&token="
                + StarLinkApplication.loginInfo.getToken()).contains("\"rechargeId\":2,\"payStatus\":0"));
    }

    // ---- helpers

    private ActivityController<SatinListActivity> postsScreen;

    /**
     * Logs in as 100001, taps the tab titled for the community and waits for the first categories
     * to arrive.
     */
    private static MainActivity communityTab() {
        MainActivity main = mainScreen(100001);
        tab(main, "社区").performClick();
        RecyclerView list = main.findViewById(R.id.communtion_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return main;
    }

    /** The first category's posts, opened from the Community tab. */
    private SatinListActivity jokes() {
        MainActivity main = communityTab();
        row(main.findViewById(R.id.communtion_list), 0).performClick();
        // Keeping the controller in postsScreen lets a test pause and resume this screen later.
        postsScreen = nextController(main, SatinListActivity.class);
        SatinListActivity posts = postsScreen.get();
        RecyclerView list = posts.findViewById(R.id.satin_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return posts;
    }

    /** Waits for the image the view loads; ImageLoader hands answers over after a delay. */
    private static void shown(ImageView view) {
        waitWithClock(() -> view.getDrawable() != null);
    }

    /** Another user's thumb-up, sent straight to the stand-in. */
    private static void likeAs(long uid, String communityId) {
        get("http://server.example/community/addThumbUpNum.do?token=" + BackendServer.openSession(uid) + "&communityId=" + communityId);
    }
}
