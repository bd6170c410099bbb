/*
 * Lists the posts of one community category page by page, with pull-to-refresh and load-more, and
 * opens SatinWebViwe for a tapped post. The category comes from the "category" extra set by
 * CommunityFragment, and the title from the "name" extra. page and hasNextPage are the shared
 * paging state: refresh and onResume reset page to 1, and load-more advances it only when the last
 * response said another page exists. The callback in loadSatins either replaces satinList for page
 * 1 or appends to it, and every request asks for 12 posts.
 */
package com.lanmevik.aa.ui.community;

import android.os.Bundle;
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
import com.lanmevik.aa.logic.adapter.SatinAdapter;
import com.lanmevik.aa.logic.api.CommunityApi;
import com.lanmevik.aa.logic.model.community.CommunityListResponse;
import com.lanmevik.aa.logic.model.community.SatinPost;
import com.lanmevik.aa.utils.RecycleViewDivider;
import com.lanmevik.aa.utils.StringUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SatinListActivity extends BasicActivity{

    public static final String TAG ="_OnlineFragment";

    private SatinAdapter adapter;
    private RecyclerView recyclerView;
    private List<SatinPost> satinList = new ArrayList<>();
    private LinearLayout emptyView;
    private String category;
    private String name;
    /**
     * 1-based number of the page being requested; loadSatins sends it, and its callback reads it
     * to decide whether to clear the list first.
     */
    private int page =1;
    /**
     * Copied from the last successful response and false until one arrives, so load-more does
     * nothing before the first page has loaded.
     */
    private boolean hasNextPage;

    private RefreshLayout refreshLayout;

    @Override
    public int getlayoutRes() {
        return R.layout.activity_sationlist;
    }

    @Override
    protected void initView() {
        // The intent must carry extras. name is stored only when the extra is non-empty, and it is
        // forwarded unchanged to SatinWebViwe when a post is tapped.
        if(!StringUtils.isEmpty(getIntent().getExtras().getString("name"))) {
            setTitle(getIntent().getExtras().getString("name"), true);
            name =getIntent().getExtras().getString("name");
        } else {
            setTitle("内涵段子", true);
        }
        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));
        emptyView = (LinearLayout)findViewById(R.id.default_nolive);
        recyclerView = (RecyclerView)findViewById(R.id.satin_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecycleViewDivider divider = new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL,15, getResources().getColor(R.color.login_regist_bg));
        recyclerView.addItemDecoration(divider);
        adapter = new SatinAdapter(this,satinList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        adapter.setListener(new SatinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The post's community id and the category name go under "communityId" and "name",
                // the keys SatinWebViwe reads from its extras.
                bundle.putString("communityId",satinList.get(position).getCommunityId());
                bundle.putString("name",name);
                Log.d(TAG, satinList.get(position).getCommunityId());
                jumpToActivity(SatinWebViwe.class, bundle);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page=1;
                loadSatins();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // With no further page the footer is stopped at once. Otherwise page is bumped
                // before the request so loadSatins asks for the next one; for example, after pages
                // 1 and 2 (24 posts) it asks for page 3.
                if (!hasNextPage) {
                    refreshLayout.finishLoadmore();
                } else {
                    page += 1;
                    loadSatins();
                }
            }
        });
    }

    @Override
    protected void initData() {
        category = getIntent().getExtras().getString("category");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting to page 1 here makes every return to this screen reload the first page and
        // drop any later pages that were loaded.
        page = 1;
        loadSatins();
    }

    private void loadSatins(){
        CommunityApi.getInstance().getCommunityList(StarLinkApplication.loginInfo.getToken(), category, 12, page,new QueryStringBuilder.ResultCallback<CommunityListResponse>() {
            @Override
            public void onResult(CommunityListResponse response, String apiStatus) {
                if ("success".equals(apiStatus)) {
                    if (response != null) {
                        // Page 1 replaces the list and later pages append to it, so a refresh and
                        // a load-more differ only in the page value.
                        if(page==1) {
                            satinList.clear();
                        }
                        satinList.addAll(response.getList());
                        hasNextPage = response.isNextPage();
                        // The empty view is hidden on any successful response, even one that
                        // carries no posts.
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // The failed page is asked for again by the next load-more.
                    if (page > 1) page -= 1;
                    if (response.getMessage() != null) {
                        Toast.makeText(SatinListActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, response.getMessage());
                    } else {
                        // Only a failure without a server message shows the empty view.
                        emptyView.setVisibility(View.VISIBLE);
                        Toast.makeText(SatinListActivity.this, "网络开小差了，请检查网络设置!", Toast.LENGTH_SHORT).show();
                        Log.d(TAG, ""+apiStatus);
                    }
                }
                // Both finish calls run on every outcome, so whichever gesture started the load
                // stops its animation.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                adapter.notifyDataSetChanged();
            }
        });
    }

}
