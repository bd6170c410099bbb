/*
 * Shows one paged list of burst-light entries for the logged-in user, choosing at creation which
 * of two server lists to load. onCreateView reads the page argument into type, builds the views,
 * wires the listeners and starts the first load. Pull-to-refresh and load-more both go through
 * loadData, which calls getInLamps or getOutLamps according to type and fills dataList from the
 * callback. pageIndex, hasNextPage and dataList hold the paging state: refresh sets pageIndex to
 * 1, load-more raises it, and the callback clears, appends or rolls back to match.
 */
package com.lanmevik.aa.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicFragment;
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

/**
 * Paged burst-light list; page 0 and the other page load different lists.
 */

public class BurstLightFragmentList extends BasicFragment {

    public static final String TAG = "_BurstLightFragmentList";

    private RecyclerView recyclerView;

    private BrustLightPageAdapter adapter;

    /**
     * Handed to the adapter in initView and changed in place by loadData, which then calls
     * notifyDataSetChanged; item clicks index into it by position.
     */
    private List<BrustLightItem> dataList = new ArrayList<>();

    private RefreshLayout refreshLayout;

    /**
     * Taken from the ARGS_PAGE argument; 0 selects getInLamps and its empty text, and any other
     * value selects getOutLamps.
     */
    private int type = 0;

    /**
     * One-based page number sent with each request; at 1 a successful response replaces dataList
     * instead of being appended.
     */
    private int pageIndex = 1;

    /**
     * Stays false until a successful response sets it, so a load-more before the first successful
     * load only stops the footer.
     */
    private boolean hasNextPage;

    private LinearLayout emptyLayout;

    private TextView emptyText;

    /**
     * The only place shown that sets ARGS_PAGE; onCreateView calls getArguments() without a null
     * check, so the fragment must be built here.
     */
    public static BurstLightFragmentList newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARGS_PAGE", page);
        BurstLightFragmentList fragment = new BurstLightFragmentList();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_brustlight_content_view, container, false);

        type = getArguments().getInt("ARGS_PAGE", 0);

        // Order matters: initListener attaches to the adapter and refreshLayout that initView
        // creates, and initData writes emptyText and calls loadData, which needs both.
        initView();
        initListener();
        initData();

        return mContentView;
    }

    @Override
    protected void initView() {

        emptyLayout = (LinearLayout) mContentView.findViewById(R.id.default_brustlight);
        emptyText = (TextView) mContentView.findViewById(R.id.default_brustlight_text);

        refreshLayout = (RefreshLayout) mContentView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()));

        recyclerView = (RecyclerView) mContentView.findViewById(R.id.recyclerview_brustlight_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL, 3, getResources().getColor(R.color.login_regist_bg)));
        adapter = new BrustLightPageAdapter(getActivity(), dataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {

        adapter.setListener(new BrustLightPageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Takes the entry at the clicked position in dataList and passes its uid to
                // OnlinePersionActivity as a string extra.
                String uid_ = dataList.get(position).getUid() + "";
                Intent intent = new Intent(getContext(), OnlinePersionActivity.class);
                intent.putExtra("uid", uid_);
                Log.d("uid_", uid_);
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh restarts from page 1; the old rows stay on screen until a successful
                // response clears them.
                pageIndex = 1;
                loadData();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Without a next page no request is made; finishing the load-more stops the footer
                // spinner the gesture started.
                if (!hasNextPage) {
                    refreshLayout.finishLoadmore();
                } else {
                    pageIndex++;
                    loadData();
                }
            }
        });
    }

    @Override
    protected void initData() {
        if (type == 0) {
            emptyText.setText("还没有被你的Ta注意到");
        } else {
            emptyText.setText("还没有遇到心动的Ta");
        }
        loadData();
    }

    public void loadData() {
        if (type == 0) {
            // Both branches send the token, a fixed count (15 here, 10 for getOutLamps) and
            // pageIndex, and handle the result the same way.
            UserApi.getInstance().getInLamps(StarLinkApplication.loginInfo.getToken(), 15, pageIndex, new QueryStringBuilder.ResultCallback<LampListResponse>() {
                @Override
                public void onResult(LampListResponse result, String status) {
                    if ("success".equals(status)) {
                        // A success with a null result changes no list or paging state; only the
                        // indicators below are finished.
                        if (result != null) {
                            // Page 1 replaces the list: after pages 1 and 2 are shown, a
                            // successful refresh leaves only the new page-1 rows.
                            if (pageIndex == 1) {
                                dataList.clear();
                            }
                            dataList.addAll(result.getList());
                            // The empty view follows the whole list, not the page: an empty page 3
                            // after two full pages keeps it hidden.
                            emptyLayout.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
                            hasNextPage = result.isNextPage();
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A failed load-more gives its page back, so the next one asks for it
                        // again. The toast takes the view's context, which stays when the user
                        // has left the screen.
                        if (pageIndex > 1) {
                            // Example: load-more raises pageIndex from 2 to 3; if that request
                            // fails it drops back to 2, and the next load-more asks for 3 again.
                            // Page 1 is never lowered, so a failed refresh leaves pageIndex at 1.
                            pageIndex--;
                        }
                        // Prefers the server's message; with no result or no message a generic
                        // network toast is shown and the status is logged.
                        if (result != null && result.getMessage() != null) {
                            Toast.makeText(mContentView.getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.d(TAG, result.getMessage());
                        } else {
                            Toast.makeText(mContentView.getContext(), "网络开小差了，请检查网络设置!", Toast.LENGTH_SHORT).show();
                            Log.d(TAG, status + "");
                        }
                    }
                    // Both finishes run on every outcome, since the callback has no record of
                    // whether a refresh or a load-more started the request.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // Same flow as the type 0 branch, including the pageIndex rollback on failure, but
            // requesting getOutLamps with 10.
            UserApi.getInstance().getOutLamps(StarLinkApplication.loginInfo.getToken(), 10, pageIndex, new QueryStringBuilder.ResultCallback<LampListResponse>() {
                @Override
                public void onResult(LampListResponse result, String status) {
                    if ("success".equals(status)) {
                        if (result != null) {
                            if (pageIndex == 1) {
                                dataList.clear();
                            }
                            dataList.addAll(result.getList());
                            emptyLayout.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
                            hasNextPage = result.isNextPage();
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        if (result != null && result.getMessage() != null) {
                            Toast.makeText(mContentView.getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.d(TAG, result.getMessage());
                        } else {
                            Toast.makeText(mContentView.getContext(), "网络开小差了，请检查网络设置!", Toast.LENGTH_SHORT).show();
                            Log.d(TAG, status + "");
                        }
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
