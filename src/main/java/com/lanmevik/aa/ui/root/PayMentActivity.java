/*
 * Lists the recharge packs on sale and a scrolling notice strip, then passes the chosen pack on to
 * SelectPayActivity. initData starts two separate RechargeApi requests. One fills notices and
 * starts the marquee. The other appends to packs, which is the same list object the adapter was
 * built on in initView, and then refreshes the adapter. If either request returns a non-success
 * status, a toast is shown and the activity finishes.
 */
package com.lanmevik.aa.ui.root;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.logic.adapter.PaymentPackAdapter;
import com.lanmevik.aa.logic.api.RechargeApi;
import com.lanmevik.aa.logic.model.common.CityListResponse;
import com.lanmevik.aa.logic.model.payment.PackItem;
import com.lanmevik.aa.logic.model.payment.PaymentPackListResult;
import com.lanmevik.aa.utils.ListViewUtils;
import com.sunfusheng.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.List;

public class PayMentActivity extends BasicActivity {
    private MarqueeView marqueeView;
    private ListView packList;
    List<String> notices = new ArrayList<>();
    /**
     * Shared with the adapter by reference. New rows appear only because loadPacks adds to this
     * exact list and then calls notifyDataSetChanged.
     */
    private List<PackItem> packs = new ArrayList<>();
    private PaymentPackAdapter adapter;

    @Override
    public int getlayoutRes() {
        return R.layout.activity_payment;
    }

    @Override
    protected void initView() {
        setTitle("购买服务",true);
        marqueeView = (MarqueeView) findViewById(R.id.marqueeView);
        adapter = new PaymentPackAdapter(this,packs);
        packList = (ListView) findViewById(R.id.pack_list);
        packList.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        packList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty list means loadPacks has added nothing yet. In that case the toast is
                // shown instead of reading a row.
                if (packs.isEmpty() || packs == null) {
                    showMiddleToast("请求失败，请检查网络!");
                } else {
                    // These five keys must match the ones SelectPayActivity.initData reads. Price
                    // stays a string there and is parsed into cents only when paying.
                    Bundle bundle = new Bundle();
                    bundle.putString("name", packs.get(position).getName());
                    bundle.putString("price", packs.get(position).getPrice());
                    bundle.putString("description", packs.get(position).getDescription());
                    bundle.putInt("sendprice", packs.get(position).getSendQuality());
                    bundle.putInt("rechargeId", packs.get(position).getRechargeId());
                    jumpToActivity(SelectPayActivity.class, bundle);
                }
            }
        });
    }

    @Override
    protected void initData() {
        loadNotices();
        loadPacks();
    }

    private void loadPacks() {
        RechargeApi.getInstance().getRechargeList(new QueryStringBuilder.ResultCallback<PaymentPackListResult>() {
            @Override
            public void onResult(PaymentPackListResult result, String status) {
                // The status match ignores case. Any other status shows the toast and closes this
                // screen.
                if ("success".equalsIgnoreCase(status)) {
                    packs.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                    // Called after notifyDataSetChanged, so it works with the adapter's updated
                    // rows.
                    ListViewUtils.setListViewHeightBasedOnChildren(packList);
                } else {
                    Toast.makeText(PayMentActivity.this, "支付异常，请联系客服!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    private void loadNotices() {
        RechargeApi.getInstance().getMobile(new QueryStringBuilder.ResultCallback<CityListResponse>() {
            @Override
            public void onResult(CityListResponse citysListResponse, String status) {
                if ("success".equalsIgnoreCase(status)) {
                    // The response's data strings become the marquee text. startWithList runs only
                    // after notices holds them.
                    notices.addAll(citysListResponse.getData());
                    marqueeView.startWithList(notices);
                } else {
                    Toast.makeText(PayMentActivity.this, "支付异常，请联系客服!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

}
