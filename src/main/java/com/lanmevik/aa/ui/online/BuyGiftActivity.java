/*
 * Lets the user send a paid gift to another user and shows the sender's coin balance. initData
 * reads the recipient's avatar, nickname, sex, age and uid from the launching intent's extras,
 * fills the header, then fetches the gift catalogue into gifts, the list the grid adapter was
 * built with. Tapping a gift offers a top-up when the balance in StarLinkApplication.loginInfo is
 * below its price; otherwise it asks for confirmation and calls sendGift. A successful send
 * subtracts the price from that shared login info, stores it and redraws the balance, and a
 * ScoreUpdateEvent from EventBus also redraws it while this activity is registered.
 */
package com.lanmevik.aa.ui.online;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanmevik.aa.R;
import com.lanmevik.aa.event.user.ScoreUpdateEvent;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.ConfirmDialog;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.framework.widget.CircleImageView;
import com.lanmevik.aa.logic.adapter.BuyGiftAdapter;
import com.lanmevik.aa.logic.api.SocialApi;
import com.lanmevik.aa.logic.model.album.Gift;
import com.lanmevik.aa.logic.model.album.GiftListResponse;
import com.lanmevik.aa.logic.model.common.ApiResult2;
import com.lanmevik.aa.ui.root.PayMentActivity;
import com.lanmevik.aa.utils.DialogUtils;
import com.lanmevik.aa.utils.ImageHelper;
import com.lanmevik.aa.utils.PreferenceUtils;
import com.lanmevik.aa.utils.RecycleViewDivider;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BuyGiftActivity extends BasicActivity {

    public static final String TAG = "_BuyGiftActivity";
    private CircleImageView avatarImage;
    private TextView nameText;
    private TextView sexText;
    private RecyclerView giftList;
    /**
     * Shared with BuyGiftAdapter, which was given this instance, so loadGifts refills it in place.
     */
    private List<Gift> gifts = new ArrayList<>();
    private BuyGiftAdapter adapter;
    /**
     * These recipient fields are filled from intent extras in initData, which replaces the empty
     * defaults.
     */
    private String avatarUrl = "";
    private String nickname = "";
    private String sex = "";
    private String age = "";
    /**
     * uid of the gift recipient; sendGift passes it to giveGift.
     */
    private String targetUid = "";
    private TextView balanceText;
    private TextView goldText;

    @Override
    public int getlayoutRes() {
        return R.layout.activity_buygift;
    }

    @Override
    protected void initView() {
        setTitle("购买礼物", true);

        avatarImage = (CircleImageView) findViewById(R.id.online_gift_img);
        nameText = (TextView) findViewById(R.id.online_gift_username);
        sexText = (TextView) findViewById(R.id.online_gift_sex);
        balanceText = (TextView) findViewById(R.id.online_gift_balance);
        goldText = (TextView) findViewById(R.id.online_gift_getgold);

        /**
         * 礼品列表
         */
        giftList = (RecyclerView) findViewById(R.id.gift_gift_list);
        // Three gifts per row.
        giftList.setLayoutManager(new GridLayoutManager(this, 3));
        giftList.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 15, getResources().getColor(R.color.online_gift_back_color)));
        adapter = new BuyGiftAdapter(this, gifts);
        giftList.setAdapter(adapter);
    }

    @Override
    protected void initListener() {

        /**
         *  购买礼物监听
         */
        adapter.setListener(new BuyGiftAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The price is cast to int before the comparison, and the check uses the balance
                // cached in loginInfo. Equal values pass: a balance of 100 and a price of 100 is
                // not less, so the confirmation dialog is shown.
                if (StarLinkApplication.loginInfo.getUser().getScore() < (int) gifts.get(position).getPrice()) {//金币不足提示
                    showInsufficientCoinsDialog();
                } else {
                    View dialogView = LayoutInflater.from(BuyGiftActivity.this).inflate(R.layout.dialog_gift_view, null);
                    TextView dialogText  = (TextView) dialogView.findViewById(R.id.diolag_gift_text);
                    ImageView dialogImage = (ImageView) dialogView.findViewById(R.id.diolag_gift_img);
                    // The dialog text is the gift name followed by its price as whole coins.
                    dialogText.setText(gifts.get(position).getName() + "," + "共"+(int) gifts.get(position).getPrice()+"金币");
                    ImageHelper.loadImage(BuyGiftActivity.this, gifts.get(position).getIcon(), dialogImage);
                    DialogUtils.showViewDialog(BuyGiftActivity.this, dialogView, "赠送", new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(ConfirmDialog dialog) {
                            // position is final, so this later click still refers to the gift that
                            // was tapped; the same int price is passed on for the local balance
                            // update.
                            sendGift(String.valueOf(gifts.get(position).getGiftId()), (int) gifts.get(position).getPrice());
                            dialog.dismiss();
                        }
                    }, "不送了", new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(ConfirmDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        //充值金币
        goldText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPayment(2);
            }
        });


    }


    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy, so ScoreUpdateEvent reaches
        // onEventMainThread from this point until the screen is destroyed.
        EventBus.getDefault().register(this);
        // Expects the launching intent to carry head, nick, sex, age and uid as String extras.
        Bundle b = getIntent().getExtras();
        avatarUrl = b.getString("head");
        nickname = b.getString("nick");
        sex = b.getString("sex");
        age = b.getString("age");
        targetUid = b.getString("uid");


        //设置头像
        ImageHelper.loadImage(BuyGiftActivity.this, avatarUrl, avatarImage);
        nameText.setText(nickname);
        //性别
        if (sex.equals("男")) {
            sexText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.online_boy_tv), null, null, null);
            sexText.setBackgroundResource(R.drawable.online_boy_tv);
            sexText.setText(String.valueOf(age));
        } else {
            sexText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.online_girl_tv), null, null, null);
            sexText.setBackgroundResource(R.drawable.online_girl_tv);
            sexText.setText(String.valueOf(age));
        }
        //金币
        balanceText.setText(String.valueOf(StarLinkApplication.loginInfo.getUser().getScore()));
        loadGifts();
    }

    /**
     * 加载礼物数据
     */
    private void loadGifts() {
        SocialApi.getInstance().getGiftList(StarLinkApplication.loginInfo.getToken(), new QueryStringBuilder.ResultCallback<GiftListResponse>() {
            @Override
            public void onResult(GiftListResponse response, String status) {
                if ("success".equals(status)) {
                    // gifts is cleared only when a successful response arrives, so a failed load
                    // keeps the list that was shown before.
                    if (response != null) {
                        gifts.clear();
                        gifts.addAll(response.getList());
                    }
                } else {
                    if (response.getMessage() != null) {
                        Toast.makeText(BuyGiftActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, response.getMessage());
                    } else {
                        Toast.makeText(BuyGiftActivity.this, "网络开小差了，请检查网络设置!", Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "" + status);
                    }
                }
                // Runs on both outcomes, so the grid reflects gifts after every load attempt.
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * price is the int coin cost from the click handler, used only to adjust the local balance
     * after the server accepts the gift.
     */
    private void sendGift(String giftId, final int price) {
        SocialApi.getInstance().giveGift(StarLinkApplication.loginInfo.getToken(), targetUid, giftId, new QueryStringBuilder.ResultCallback<ApiResult2>() {
            @Override
            public void onResult(ApiResult2 response, String status) {
                if ("success".equals(status)) {
                    if (response != null) {
                        showMiddleToast("成功送出");
                        //金币余额更新
                        StarLinkApplication.loginInfo.getUser().setScore(StarLinkApplication.loginInfo.getUser().getScore() - price);
                        PreferenceUtils.putString("login_user", new Gson().toJson(StarLinkApplication.loginInfo), BuyGiftActivity.this);
                        // Redrawn from loginInfo so the label matches the value just stored.
                        balanceText.setText(String.valueOf(StarLinkApplication.loginInfo.getUser().getScore()));
                    }
                } else if (response.getMessage() != null) {
                    showMiddleToast(response.getMessage());
                } else {
                    Log.d(TAG, "" + status);
                }
            }
        });
    }


    private void openPayment(int amount) {
        jumpToActivity(PayMentActivity.class);
    }

    /**
     * Builds a two-button prompt: confirming opens the payment screen through openPayment and
     * cancelling only closes the dialog.
     */
    private void showInsufficientCoinsDialog() {
        View view = LayoutInflater.from(BuyGiftActivity.this).inflate(R.layout.basic_diolag_view, null);
        TextView title = (TextView) view.findViewById(R.id.text_title);
        TextView content = (TextView) view.findViewById(R.id.text_content);
        title.setText("金币不足");
        content.setText("是否前去购买金币?");
        DialogUtils.showViewDialog(BuyGiftActivity.this, view, "确定", new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                openPayment(2);
                dialog.dismiss();
            }
        }, "取消", new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });
    }


    /**
     * The EventBus naming convention delivers this on the main thread, so the TextView can be set
     * directly; the balance is read from loginInfo, not from the event.
     */
    public void onEventMainThread(ScoreUpdateEvent event) {
        //刷新金币余额
        balanceText.setText(String.valueOf(StarLinkApplication.loginInfo.getUser().getScore()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, so the destroyed activity receives no further
        // events.
        EventBus.getDefault().unregister(this);
    }
}
