/*
 * Shows the gifts a given user has received as a paged pull-to-refresh list. The gifts list is
 * shared with GiftAdapter. loadGifts fetches page pageIndex (15 items per page) through SocialApi
 * and either replaces the list (page 1) or appends to it, then records hasNextPage. Pull-down
 * resets pageIndex to 1, and load-more advances it only when the last response reported a next
 * page. Every callback closes both the refresh and load-more indicators.
 */
package com.lanmevik.aa.ui.online;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.adapter.GiftAdapter;
import com.lanmevik.aa.logic.api.SocialApi;
import com.lanmevik.aa.logic.model.album.Gift;
import com.lanmevik.aa.logic.model.album.GiftListResponse;
import com.lanmevik.aa.utils.RecycleViewDivider;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

import java.util.ArrayList;
import java.util.List;

public class GiftListActivity extends BasicActivity {
    public final static String TAG = "_GiftListActivity";
    /**
     * Read from the "com.nexion.uid" extra and 0 if absent; it must be set before the first load.
     */
    private long userId;

    private RecyclerView giftListView;
    private GiftAdapter giftAdapter;

    /**
     * The same list instance is handed to the adapter and changed in place, so replacing it with a
     * new list would leave the adapter showing the old one.
     */
    private List<Gift> gifts = new ArrayList<>();
    /**
     * One-based number of the page most recently requested.
     */
    private int pageIndex = 1;
    /**
     * Stays false until a successful response arrives, so an early load-more just stops its
     * spinner.
     */
    private boolean hasNextPage;

    private RefreshLayout refreshLayout;

    @Override
    public int getlayoutRes() {
        return R.layout.activity_giftlist;
    }

    @Override
    protected void initView() {
        setTitle("礼物", true);
        giftListView = findViewById(R.id.gift_list);
        giftListView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));
        giftListView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 10, getResources().getColor(R.color.login_regist_bg)));

        giftAdapter = new GiftAdapter(this, gifts);
        giftListView.setAdapter(giftAdapter);

    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Back to page 1 so the callback clears the list instead of appending to it.
                pageIndex = 1;
                loadGifts();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // With no further page, the spinner is closed without sending a request.
                if (!hasNextPage) {
                    refreshLayout.finishLoadmore();
                } else {
                    pageIndex += 1;
                    loadGifts();
                }
            }
        });
    }

    @Override
    protected void initData() {
        userId = getIntent().getLongExtra("com.nexion.uid", 0);
        loadGifts();

    }

    private void loadGifts() {

        // Sends the login token, the user id, a page size of 15 and the current page; the result
        // arrives in the callback below.
        SocialApi.getInstance().getReceivedGifts(StarLinkApplication.loginInfo.getToken(), userId, 15, pageIndex,
                new QueryStringBuilder.ResultCallback<GiftListResponse>() {
                    @Override
                    public void onResult(GiftListResponse giftListResponse, String status) {
                        if ("success".equals(status)) {
                            if (giftListResponse != null) {
                                // Page 1 replaces the content and later pages append. For example,
                                // 40 shown gifts followed by a refresh returning 15 leaves 15.
                                if (pageIndex == 1) gifts.clear();
                                gifts.addAll(giftListResponse.getList());
                                hasNextPage = giftListResponse.isNextPage();
                                giftAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // The failed page is asked for again by the next load-more.
                            if (pageIndex > 1) pageIndex -= 1;
                            // Shows the server's message if the response carries one, otherwise a
                            // generic network-problem toast.
                            if (giftListResponse.getMessage() != null) {
                                Toast.makeText(GiftListActivity.this, giftListResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                Log.d(TAG, giftListResponse.getMessage());
                            } else {
                                Toast.makeText(GiftListActivity.this, "网络开小差了，请检查网络设置!", Toast.LENGTH_SHORT).show();
                                Log.d(TAG, status + "");
                            }
                        }
                        // Both indicators are closed because the same callback serves both refresh
                        // and load-more, and it is not known which one started this load.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        giftAdapter.notifyDataSetChanged();
                    }
                });
    }
}
