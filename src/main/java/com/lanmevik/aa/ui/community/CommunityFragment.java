/*
 * Shows the community categories in a pull-to-refresh list and opens SatinListActivity for the
 * tapped category. onCreateView runs initView, initListener and initData in that order. initView
 * builds the refresh layout, the RecyclerView and an adapter around communityList. initListener
 * hooks item taps and pull-to-refresh to those views, and initData starts the first load. The
 * adapter and the callback in loadCommunities share communityList, so every load refills that one
 * list in place and then tells the adapter to redraw.
 */
package com.lanmevik.aa.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicFragment;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.logic.adapter.CommunityAdapter;
import com.lanmevik.aa.logic.api.CommunityApi;
import com.lanmevik.aa.logic.model.community.CategoryListResponse;
import com.lanmevik.aa.logic.model.community.CommunityItem;
import com.lanmevik.aa.utils.RecycleViewDivider;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends BasicFragment {
    public static final String TAG = "CommunityFragment";

    private CommunityAdapter adapter;
    private RecyclerView recyclerView;
    private List<CommunityItem> communityList = new ArrayList<>();

    private int page =1;

    private RefreshLayout refreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_community, container, false);
        initView();
        initListener();
        initData();
        return mContentView;
    }

    @Override
    protected void initView() {
        refreshLayout = (RefreshLayout)mContentView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()));
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()));
        recyclerView = (RecyclerView)mContentView.findViewById(R.id.communtion_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecycleViewDivider divider = new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL,2, getResources().getColor(R.color.login_regist_bg));
        recyclerView.addItemDecoration(divider);
        // The adapter gets the same list object that the load callback fills, which is why loads
        // clear and refill it rather than assigning a new list.
        adapter = new CommunityAdapter(getActivity(),communityList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        adapter.setListener(new CommunityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The category id and the name are sent as strings under the keys "category" and
                // "name", which SatinListActivity reads back from its extras. The position indexes
                // communityList, so it matches the tapped row only while the adapter shows that
                // same list.
                String categoryId = String.valueOf(communityList.get(position).getCategoryId());
                String name = String.valueOf(communityList.get(position).getName());
                Intent intent =new Intent(getActivity(),SatinListActivity.class);
                intent.putExtra("category",categoryId);
                intent.putExtra("name",name);
                Log.d("category_",categoryId);
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull refetches the whole category list; every load replaces all items at once.
                loadCommunities();
            }
        });
    }

    @Override
    protected void initData() {
        loadCommunities();
    }

    private void loadCommunities(){
        // The callback ends the same way on every outcome: finishRefresh stops the pull animation
        // and notifyDataSetChanged redraws. So a failed refresh still ends its spinner and leaves
        // the old items on screen.
        CommunityApi.getInstance().getCategoryList(new QueryStringBuilder.ResultCallback<CategoryListResponse>() {
            @Override
            public void onResult(CategoryListResponse response, String apiStatus) {
                // Only the exact status "success" counts. A non-null response then replaces all
                // items, and a null one leaves the list as it was.
                if ("success".equals(apiStatus)) {
                    if (response != null) {
                        communityList.clear();
                        communityList.addAll(response.getData());
                    }
                } else {
                    // A server message is shown and logged when there is one; otherwise a generic
                    // network toast is shown and the raw status is logged.
                    if (response.getMessage() != null) {
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, response.getMessage());
                    } else {
                        Toast.makeText(getActivity(), "网络开小差了，请检查网络设置!", Toast.LENGTH_SHORT).show();
                        Log.d(TAG, ""+apiStatus);
                    }
                }
                refreshLayout.finishRefresh();
                adapter.notifyDataSetChanged();
            }
        });
    }

}
