/*
 * Shows the current user's recent visitors as a paged list with pull-to-refresh and load-more.
 * page and hasNextPage hold the paging state shared by the refresh listener, the load-more
 * listener and the load callback. Refresh resets page to 1, load-more advances it only while the
 * last response reported a next page, and loadVisits requests that page of 10 with the login
 * token. Results land in visits, the list the adapter was handed when it was built, and a
 * placeholder layout is shown while that list is empty. Tapping an entry opens that visitor's
 * profile by uid.
 */
package com.lanmevik.aa.ui.mine;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.adapter.BrustLightPageAdapter;
import com.lanmevik.aa.logic.api.UserApi;
import com.lanmevik.aa.logic.model.mine.BrustLightItem;
import com.lanmevik.aa.logic.model.mine.LampListResponse;
import com.lanmevik.aa.ui.online.OnlinePersionActivity;
import com.lanmevik.aa.utils.RecycleViewDivider;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

import java.util.ArrayList;
import java.util.List;

/** 最近访问
 */
public class RecentVisitActivity extends BasicActivity {

    public final static String TAG = "_RecentVisitActivity";

    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    /**
     * The same list instance is given to BrustLightPageAdapter, so it is changed in place and
     * never reassigned.
     */
    private List<BrustLightItem> visits = new ArrayList<>();
    private BrustLightPageAdapter adapter;

    private LinearLayout defaultVisitLayout;

    /**
     * One-based number of the page last requested; page 1 means the list is rebuilt rather than
     * extended.
     */
    private int page = 1;
    /**
     * Set from each successful response and false until the first one arrives, so load-more makes
     * no request before then.
     */
    private boolean hasNextPage;

    @Override
    public int getlayoutRes() {
        return  R.layout.activity_recentvisit;
    }

    @Override
    protected void initView() {
        setTitle("最近访问",true);
        //访问
        defaultVisitLayout = (LinearLayout) findViewById(R.id.default_visit);

        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));

        /**
         * 近期访问列表
         */
        recyclerView = (RecyclerView)findViewById(R.id.recentvisit_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 设置分割线。默认没有分割线，线的颜色需要自己来设置
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 2, getResources().getColor(R.color.login_regist_bg)));
        adapter = new BrustLightPageAdapter(this, visits);
        recyclerView.setAdapter(adapter);


    }

    /**
     * Relies on adapter and refreshLayout having been created in initView.
     */
    @Override
    protected void initListener() {
        /**
         *  最近访问监听
         */
        adapter.setListener(new BrustLightPageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The uid is sent as a String extra under "uid", so the profile screen has to read
                // it as a string.
                String userId = String.valueOf(visits.get(position).getUid());
                Intent intent = new Intent(RecentVisitActivity.this, OnlinePersionActivity.class);
                intent.putExtra("uid",userId);
                Log.d("uid_" ,userId);
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                page = 1;
                loadVisits();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                // With no further page, the footer spinner is stopped and no request is made.
                if (!hasNextPage) {
                    refreshLayout.finishLoadmore();
                } else {
                    // page is raised before the request, so after page 2 has loaded the next
                    // load-more asks for page 3.
                    page++;
                    loadVisits();
                }
            }
        });

    }



    @Override
    protected void initData() {
        loadVisits();
    }


    /**
     * 最近访问数据
     */
    private void loadVisits() {
        // Fixed page size of 10; the request uses whatever value page holds at call time.
        UserApi.getInstance().getVisits(StarLinkApplication.loginInfo.getToken(), 10, page, new QueryStringBuilder.ResultCallback<LampListResponse>() {
            @Override
            public void onResult(LampListResponse response, String status) {
                if ("success".equals(status)) {
                    if (response != null) {
                        // A first or refreshed load replaces the list and later pages are
                        // appended. For example, after pages 1 and 2 (20 items), a pull-to-refresh
                        // sets page to 1, clears the list and refills it with the first 10.
                        if (page == 1) {
                            visits.clear();
                        }
                        visits.addAll(response.getList());

                        // Checked after merging, so the placeholder appears only when the whole
                        // list is empty, not just this page.
                        defaultVisitLayout.setVisibility(visits.size() == 0 ? View.VISIBLE : View.GONE);//展示默认布局
                        hasNextPage = response.isNextPage();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A failed load-more gives its page back, so the next one asks for it again.
                    if (page > 1) {
                        page--;
                    }
                    if (response.getMessage() != null) {
                        Toast.makeText(RecentVisitActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, response.getMessage());
                    } else {
                        Toast.makeText(RecentVisitActivity.this, "网络开小差了，请检查网络设置!", Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "" + status);
                    }
                }
                // One callback serves both gestures, so both indicators are stopped on success and
                // failure alike.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                adapter.notifyDataSetChanged();
            }
        });
    }

}
