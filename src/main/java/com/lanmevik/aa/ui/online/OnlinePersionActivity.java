/*
 * Shows another user's profile, fetched from the server by the uid passed in the launching intent,
 * and offers chat, burst-light, gift and album actions on it. initView binds the layout,
 * initListener wires the clicks, and initData reads the uid and builds a repeating heart
 * animation. onResume starts that animation on the main-thread handler and calls getOnlineUser.
 * Its callback fills the header, album, about, skill, gift and emotion sections, and caches nick,
 * sex, age, head picture and two private texts in fields that the click handlers read later.
 * onStop removes the heart loop, and several actions check the logged-in user's VIP flag before
 * acting, falling back to a dialog that leads to the payment page.
 */
package com.lanmevik.aa.ui.online;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.ConfirmDialog;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.framework.widget.CircleImageView;
import com.lanmevik.aa.framework.widget.flowlayout.FlowLayout;
import com.lanmevik.aa.framework.widget.flowlayout.TagAdapter;
import com.lanmevik.aa.framework.widget.flowlayout.TagFlowLayout;
import com.lanmevik.aa.framework.widget.heartView.HeartLayout;
import com.lanmevik.aa.logic.adapter.EmotionAdapter;
import com.lanmevik.aa.logic.api.SocialApi;
import com.lanmevik.aa.logic.model.common.ApiResult2;
import com.lanmevik.aa.logic.model.album.Gift;
import com.lanmevik.aa.logic.model.album.UserProfile;
import com.lanmevik.aa.logic.model.mine.Emotion;
import com.lanmevik.aa.ui.root.PayMentActivity;
import com.lanmevik.aa.utils.DialogUtils;
import com.lanmevik.aa.utils.ImageHelper;
import com.lanmevik.aa.utils.ListViewUtils;
import com.lanmevik.aa.utils.StringUtils;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OnlinePersionActivity extends BasicActivity {
    private CircleImageView headImage;
    private LinearLayout backLayout;
    private TextView titleView;
    private TextView titleNameView;
    private TextView userCpView;
    private TextView sexView;
    private TextView distanceView;
    private TextView constellationView;
    private TextView brustLightView;
    private TextView signatureView;
    private TextView albumCountView;
    private TextView aboutView;

    private TextView addressView;
    private TextView jobView;
    private TextView heightView;
    private TextView weightView;
    private TextView educationView;
    private TextView estatueView;
    private TextView sexOpinionView;
    private TextView lovePartView;

    private TextView leftAddressView;
    private TextView leftJobView;
    private TextView leftHeightView;
    private TextView leftWeightView;
    private TextView leftEducationView;
    private TextView leftEstatueView;
    private TextView skillView;

    private TagFlowLayout skillFlowLayout;
    private LinearLayout giftListLayout;
    private TextView giftTextView;
    private ListView emotionListView;
    private EmotionAdapter emotionAdapter;
    private LinearLayout albumListLayout;

    private LinearLayout chatLayout;
    private LinearLayout brustLightLayout;
    private LinearLayout giftLayout;

    private TextView albumNullView;
    private TextView skillNullView;
    private TextView giftNullView;
    private TextView emotionNullView;

    private HeartLayout heartLayout;

    /**
     * Pieces of the skill string split on "/", handed to the tag adapter as the tag texts; rebuilt
     * on each profile load.
     */
    private String[] skillArray;
    /**
     * Id of the profile being shown, read from the intent extra "uid". It goes as a string to the
     * social API and the chat SDK, and is parsed to a long for the album and gift list pages, so
     * it must be a decimal number.
     */
    private String uid;

    public static final String TAG = "_OnlinePersionActivity";
    private ImageView brustLightImage;
    private ImageView brustLightBgImage;
    /**
     * These three lists are created once and refilled in place on every load; emotionList is the
     * same instance the emotion adapter wraps, so replacing it instead of refilling it would leave
     * the adapter showing stale rows.
     */
    private List<String> picList = new ArrayList<String>();
    private List<Gift> giftList = new ArrayList<>();
    private List<Emotion> emotionList = new ArrayList<>();

    /**
     * The profile fields below start empty and are filled only by a successful load; the gift
     * handlers treat an empty nick as "no profile loaded yet".
     */
    private String headPic = "";
    private String nick = "";
    private String sex = "";
    private String age = "";
    /**
     * Private texts that are never shown inline; they start as null and are only read by the
     * VIP-gated dialogs, which swap an empty value for a placeholder.
     */
    private String sexOpinion = null;
    private String lovePart = null;

    /**
     * Built in initData; once posted, it re-posts itself every 500 ms until it is removed from the
     * handler.
     */
    Runnable heartRunnable;
    /**
     * Created with the activity on the main thread, so the heart loop and its view updates run on
     * that thread's looper.
     */
    Handler handler = new Handler();

    @Override
    public int getlayoutRes() {
        return R.layout.activity_onlinepersion;
    }

    /**
     * Binds every view once; the emotion list gets its adapter here, so later loads only need to
     * change emotionList and notify.
     */
    @Override
    protected void initView() {
        headImage = (CircleImageView) findViewById(R.id.online_p_head);
        backLayout = (LinearLayout) findViewById(R.id.back_img);
        titleView = (TextView) findViewById(R.id.online_persion_title);
        titleNameView = (TextView) findViewById(R.id.online_persion_title_name);
        userCpView = (TextView) findViewById(R.id.online_usercp);
        sexView = (TextView) findViewById(R.id.online_p_sex);
        constellationView = (TextView) findViewById(R.id.online_persion_constellation);
        distanceView = (TextView) findViewById(R.id.online_persion_distance);
        signatureView = (TextView) findViewById(R.id.online_persion_signature);
        brustLightView = (TextView) findViewById(R.id.online_persion_brustlight);
        brustLightImage = (ImageView) findViewById(R.id.online_persion_brustlight_img);
        brustLightBgImage = (ImageView) findViewById(R.id.online_persion_brustlight_img_bg);
        albumCountView = (TextView) findViewById(R.id.album_count);
        albumListLayout = (LinearLayout) findViewById(R.id.online_persion_album_list);
        aboutView = (TextView) findViewById(R.id.online_about_it);

        addressView = (TextView) findViewById(R.id.online_address);
        jobView = (TextView) findViewById(R.id.online_job);
        heightView = (TextView) findViewById(R.id.online_height);
        weightView = (TextView) findViewById(R.id.online_weight);
        educationView = (TextView) findViewById(R.id.online_education);
        estatueView = (TextView) findViewById(R.id.online_estatue);
        sexOpinionView = (TextView) findViewById(R.id.online_sex_v);
        lovePartView = (TextView) findViewById(R.id.online_spart_v);

        leftAddressView = (TextView) findViewById(R.id.left_online_address);
        leftJobView = (TextView) findViewById(R.id.left_online_job);
        leftHeightView = (TextView) findViewById(R.id.left_online_height);
        leftWeightView = (TextView) findViewById(R.id.left_online_weight);
        leftEducationView = (TextView) findViewById(R.id.left_online_education);
        leftEstatueView = (TextView) findViewById(R.id.left_online_estatue);

        skillView = (TextView) findViewById(R.id.online_skill);

        skillFlowLayout = (TagFlowLayout) findViewById(R.id.online_flowlayout);
        giftListLayout = (LinearLayout) findViewById(R.id.online_gift_list);
        giftTextView = (TextView) findViewById(R.id.online_gift_text);
        emotionListView = (ListView) findViewById(R.id.online_emotion_list);
        // The adapter wraps the activity's own emotionList instance, which is why getOnlineUser
        // clears and refills that list instead of assigning a new one.
        emotionAdapter = new EmotionAdapter(this, emotionList);
        emotionListView.setAdapter(emotionAdapter);

        chatLayout = (LinearLayout) findViewById(R.id.online_chat_layout);
        brustLightLayout = (LinearLayout) findViewById(R.id.online_brustlight_layout);
        giftLayout = (LinearLayout) findViewById(R.id.online_gift_layout);

        albumNullView = (TextView) findViewById(R.id.album_null);
        skillNullView = (TextView) findViewById(R.id.skill_null);
        giftNullView = (TextView) findViewById(R.id.gift_null);
        emotionNullView = (TextView) findViewById(R.id.emotion_null);

    }

    @Override
    protected void initListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnlinePersionActivity.this.finish();
            }
        });

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VIP flag is read from the shared login info on every click, so a change in
                // VIP status takes effect without rebuilding the listeners.
                if(!StarLinkApplication.loginInfo.getUser().isVipType()){
                    showVipDialog();
                }else{
                    // Has the chat SDK attach the sender's user info to messages, then opens a
                    // private chat with uid and uses nick as the title; nick is still empty if the
                    // profile has not loaded.
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                    RongIM.getInstance().startPrivateChat(OnlinePersionActivity.this, uid,nick);
                }
            }
        });

        // Unlike the burst-light text view below, this layout shows a confirmation dialog to
        // everyone first and checks VIP status only on confirm. A non-VIP user who confirms is
        // sent straight to the payment page rather than to the VIP dialog.
        brustLightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(OnlinePersionActivity.this).inflate(R.layout.basic_diolag_view, null);
                TextView title = (TextView) view.findViewById(R.id.text_title);
                TextView content = (TextView) view.findViewById(R.id.text_content);
                title.setText("爆灯");
                content.setText("VIP用户每天可爆灯三次，爆灯可加深好友对你的印象哟，为Ta爆灯？");
                DialogUtils.showViewDialog(OnlinePersionActivity.this, view, "确定", new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog dialog) {
                        //爆灯
                        if(StarLinkApplication.loginInfo.getUser().isVipType()){
                            sendBrustLight(uid);
                        }else{
                            jumpToActivity(PayMentActivity.class);
                        }
                        dialog.dismiss();
                    }
                }, "取消", new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // The same action without the confirmation dialog: non-VIP users get the VIP prompt, and
        // VIP users send the burst light at once.
        brustLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!StarLinkApplication.loginInfo.getUser().isVipType()){
                    showVipDialog();
                }else{
                    sendBrustLight(uid);
                }
            }
        });

        giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty nick means no profile load has succeeded yet, so the buy-gift page is
                // not opened and a toast asks the user to check the network.
                if(nick.equals("")){
                    showMiddleToast("请检查网络!");
                }else{
                    // Hands the cached profile values to the buy-gift page under the keys nick,
                    // sex, age, head and uid; age is passed as a string.
                    Bundle bundle = new Bundle();
                    bundle.putString("nick",nick);
                    bundle.putString("sex",sex);
                    bundle.putString("age",age);
                    bundle.putString("head",headPic);
                    bundle.putString("uid",uid);
                    jumpToActivity(BuyGiftActivity.class,bundle);
                }
            }
        });

        albumListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // uid is parsed with Long.parseLong here, so a non-numeric id makes this click
                // throw NumberFormatException.
                bundle.putLong("com.nexion.uid",Long.parseLong(uid));
                jumpToActivity(UserAlbumsActivity.class,bundle);
            }
        });

        sexOpinionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!StarLinkApplication.loginInfo.getUser().isVipType()){
                    showVipDialog();
                }else{

                    // A null or empty opinion is replaced by a placeholder text. The field is
                    // overwritten, so later opens reuse it until the next profile load stores the
                    // server value again.
                    if(StringUtils.isEmpty(sexOpinion)){
                        sexOpinion = "本人很懒，什么也没有留下 (*^_^*)";
                    }

                    View view = LayoutInflater.from(OnlinePersionActivity.this).inflate(R.layout.basic_diolag_view,null);
                    TextView title = (TextView) view.findViewById(R.id.text_title);
                    TextView content = (TextView) view.findViewById(R.id.text_content);
                    title.setText("对性的看法");
                    content.setText(sexOpinion);
                    DialogUtils.showViewWithButton(OnlinePersionActivity.this,view,"确定",new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(ConfirmDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        lovePartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!StarLinkApplication.loginInfo.getUser().isVipType()){
                    showVipDialog();
                }else{
                    // Same fallback as the opinion dialog above: null or empty becomes the
                    // placeholder, kept until the next load.
                    if(StringUtils.isEmpty(lovePart)){
                        lovePart = "本人很懒，什么也没有留下 (*^_^*)";
                    }

                    View view = LayoutInflater.from(OnlinePersionActivity.this).inflate(R.layout.basic_diolag_view,null);
                    TextView title = (TextView) view.findViewById(R.id.text_title);
                    TextView content = (TextView) view.findViewById(R.id.text_content);
                    title.setText("满意的部位");
                    content.setText(lovePart);
                    DialogUtils.showViewWithButton(OnlinePersionActivity.this,view,"确定",new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(ConfirmDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        // Tapping the gift row opens the full gift list for this uid, which must also parse as a
        // long.
        giftListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("com.nexion.uid",Long.parseLong(uid));
                jumpToActivity(GiftListActivity.class,bundle);
            }
        });

        // Same behaviour as the gift layout: it is blocked until the profile has loaded, then
        // opens the buy-gift page with the cached fields.
        giftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nick.equals("")){
                    showMiddleToast("请检查网络!");
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("nick",nick);
                    bundle.putString("sex",sex);
                    bundle.putString("age",age);
                    bundle.putString("head",headPic);
                    bundle.putString("uid",uid);
                    jumpToActivity(BuyGiftActivity.class,bundle);
                }
            }
        });
    }

    /**
     * Supplies the two things onResume relies on: the uid from the launching intent's extras and
     * the heart runnable.
     */
    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        uid = bundle.getString("uid");
        heartLayout = (HeartLayout) findViewById(R.id.heart_layout);
        heartRunnable = new Runnable() {
            @Override
            public void run() {
                // Math.random() * 3 lies in [0, 3), and the int cast truncates it, so each tick
                // adds 0, 1 or 2 hearts; for example 0.7 * 3 = 2.1 gives 2.
                int count = (int) (Math.random() * 3);
                for (int i = 0; i < count; i++) {
                    heartLayout.addHeart();
                }
                // Re-posting itself keeps the loop going every 500 ms until onStop or onResume
                // removes it with removeCallbacks.
                handler.postDelayed(this, 500);
            }
        };
    }

    /**
     * Shows the background and foreground images and starts a frame animation on the foreground. A
     * fade-out animation is attached to the same image, and when that fade ends both images are
     * hidden again and the frames are stopped.
     */
    public void playBrustLightEffect(){
        brustLightBgImage.setVisibility(View.VISIBLE);
        brustLightImage.setVisibility(View.VISIBLE);
        brustLightImage.setBackgroundResource(R.drawable.brust_light);
        // The AnimationDrawable is taken from the background right after setBackgroundResource, so
        // each call drives the drawable just set rather than an older one.
        final AnimationDrawable brustAnimation = (AnimationDrawable) brustLightImage.getBackground();
        brustAnimation.start();
        Animation brust = AnimationUtils.loadAnimation(OnlinePersionActivity.this,R.anim.brust_light_gradient_disappear);
        brustLightImage.setAnimation(brust);
        brust.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding both views and stopping the frame animation returns the screen to its
                // resting state, so the next burst starts from hidden images.
                brustLightImage.setVisibility(View.GONE);
                brustLightBgImage.setVisibility(View.GONE);
                brustAnimation.stop();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The uid parameter shadows the field of the same name; the success branch refreshes with the
     * field, named explicitly.
     */
    private void sendBrustLight(String uid){
        SocialApi.getInstance().addLamp(StarLinkApplication.loginInfo.getToken(), uid, new QueryStringBuilder.ResultCallback<ApiResult2>() {
            @Override
            public void onResult(ApiResult2 data, String status) {
                // Success is signalled by the string "success" in status. A success with null data
                // plays no effect and triggers no refresh.
                if ("success".equals(status)) {
                    if(data!=null) {
                        playBrustLightEffect();
                        getOnlineUser(OnlinePersionActivity.this.uid);//爆灯成功后刷新一次数据
                    }
                } else {
                    // On a non-success status the server's message is shown as a toast when
                    // present; otherwise only the status is logged.
                    if (data.getMessage() != null) {
                        showMiddleToast(data.getMessage());
                    } else {
                        Log.d(TAG,""+status);
                    }
                }
            }
        });
    }

    /**
     * Shows the progress bar and requests the profile with the login token. The progress bar is
     * hidden on the failure path, or on success when data is present, and all view filling happens
     * in the success branch with non-null data.
     */
    public  void getOnlineUser(final String uid){
        showProgressBar(true);
        SocialApi.getInstance().getUserByUid(StarLinkApplication.loginInfo.getToken(), uid, new QueryStringBuilder.ResultCallback<UserProfile>() {
            @Override
            public void onResult(UserProfile data, String status) {
                if ("success".equals(status)) {
                    if(data!=null) {

                        OnlinePersionActivity.this.showProgressBar(false);
                        ImageHelper.loadImage(OnlinePersionActivity.this,data.getHeadPic(),headImage);
                        Log.d("Userhead_",data.getHeadPic());
                        titleView.setText(data.getNick());
                        titleNameView.setText(data.getNick());
                        userCpView.setText(String.valueOf(data.getUsercp()));

                        DecimalFormat df = new DecimalFormat("#.00");
                        // The distance is divided by 1000.0 and formatted to two decimals before
                        // the within-kilometres suffix; for example 1534 becomes 1.53.
                        distanceView.setText(String.format("%.2f公里以内",data.getDistance()/1000.0));

                        nick = data.getNick();
                        // Only the exact value for male selects the boy icon, background and the
                        // "him" labels; any other sex value, including empty, gets the girl style
                        // and the "her" labels.
                        if(data.getSex().equals("男")){
                            sexView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.online_boy_tv),null,null,null);
                            sexView.setBackgroundResource(R.drawable.online_boy_tv);
                            sexView.setText(String.valueOf(data.getAge()));
                            aboutView.setText("关于他");
                            skillView.setText("他的技能");
                        }else{
                            sexView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.online_girl_tv),null,null,null);
                            sexView.setBackgroundResource(R.drawable.online_girl_tv);
                            sexView.setText(String.valueOf(data.getAge()));
                            aboutView.setText("关于她");
                            skillView.setText("她的技能");
                        }

                        // Empty constellation and signature strings show a not-filled-in
                        // placeholder instead of a blank line.
                        if(data.getConstellation().equals("")){
                            constellationView.setText("未填写");
                        }else{
                            constellationView.setText(data.getConstellation());
                        }
                        if(data.getSign().equals("")){
                            signatureView.setText("未填写");
                        }else{
                            signatureView.setText(data.getSign());
                        }

                        // Cached for the gift pages and the chat title, which run after this
                        // callback has returned.
                        headPic = data.getHeadPic();
                        nick = data.getNick();
                        sex = data.getSex();
                        age = String.valueOf(data.getAge());

                        // A null picture list leaves the album section untouched; a non-null one
                        // replaces picList in place, and the placeholder is hidden only when there
                        // is at least one picture.
                        if(data.getPicList() != null){
                            picList.clear();
                            picList.addAll(data.getPicList());
                            if(picList.size() > 0){
                                albumNullView.setVisibility(View.GONE);
                            }
                            // The count label shows the full list size, even though at most three
                            // thumbnails are drawn below.
                            albumCountView.setText(String.valueOf(picList.size()));
                            albumListLayout.removeAllViews();
                            // Exactly three equal-weight cells are always added and only the first
                            // min(3, size) get an image, so the row keeps its spacing; with two
                            // pictures, for example, the third cell stays empty.
                            for(int i = 0 ; i < 3 ; i++){
                                LinearLayout linearLayout = new LinearLayout(OnlinePersionActivity.this);
                                LinearLayout.LayoutParams albumLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                                albumLayoutParams.weight = 1;
                                if(picList.size() > i){
                                    ImageView imageView = new ImageView(OnlinePersionActivity.this);
                                    // getDimension returns pixels as a float, and the cast
                                    // truncates it to a whole pixel size used for both width and
                                    // height.
                                    int imageLength = (int) getResources().getDimension(R.dimen.home_page_photo_w_h);
                                    imageView.setLayoutParams(new ViewGroup.LayoutParams(imageLength, imageLength));
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    linearLayout.addView(imageView);
                                    ImageHelper.loadImage(OnlinePersionActivity.this,picList.get(i),imageView);
                                }
                                albumListLayout.addView(linearLayout,albumLayoutParams);
                            }
                        }

                        //about
                        if(data.getCity().equals("")){
                            // An empty city hides both the value and its left-hand label; the job,
                            // height, weight, education and relationship-status rows follow the
                            // same pattern, with 0 meaning unset for height and weight.
                            addressView.setVisibility(View.GONE);
                            leftAddressView.setVisibility(View.GONE);
                        }else{
                            addressView.setText(String.valueOf(data.getCity()));
                        }

                        if(data.getWork().equals("")){
                            jobView.setVisibility(View.GONE);
                            leftJobView.setVisibility(View.GONE);
                        }else{
                            jobView.setText(String.valueOf(data.getWork()));
                        }

                        if(data.getHeight() == 0){
                            heightView.setVisibility(View.GONE);
                            leftHeightView.setVisibility(View.GONE);
                        }else{
                            // Height is shown with a cm suffix, for example 170 becomes "170cm";
                            // weight below uses kg the same way.
                            heightView.setText(String.valueOf(data.getHeight()) + "cm");
                        }

                        if(data.getWeight() == 0 ){
                            weightView.setVisibility(View.GONE);
                            leftWeightView.setVisibility(View.GONE);
                        }else {
                            weightView.setText(String.valueOf(data.getWeight()) + "kg");
                        }

                        if(data.getEduLevel().equals("")){
                            educationView.setVisibility(View.GONE);
                            leftEducationView.setVisibility(View.GONE);
                        }else{
                            educationView.setText(String.valueOf(data.getEduLevel()));
                        }

                        if("".equals(data.getEmot())){
                            estatueView.setVisibility(View.GONE);
                            leftEstatueView.setVisibility(View.GONE);
                        }else{
                            estatueView.setText(String.valueOf(data.getEmot()));
                        }

                        // Stored for the VIP-only dialogs rather than shown on the page.
                        sexOpinion = data.getSexOppion();
                        lovePart = data.getLovePart();

                        //skill
                        String skill = data.getSkill();
                        // Splitting on "/" turns, for example, "a/b/c" into three tags; the tags
                        // are set only when the skill string is non-empty, so the placeholder
                        // stays for an empty one.
                        skillArray = skill.split("/");
                        if(!TextUtils.isEmpty(skill)){
                            skillNullView.setVisibility(View.GONE);
                            // The adapter receives the freshly split array, so each load replaces
                            // the previous tags.
                            skillFlowLayout.setAdapter(new TagAdapter<String>(skillArray) {

                                @Override
                                public View getView(FlowLayout parent, int position, String t) {
                                    // Each tag gets a new TextView with padding from dimension
                                    // resources, the rounded tag background, and 14 sp black text.
                                    TextView textView = new TextView(OnlinePersionActivity.this);
                                    int tb = (int) getResources().getDimension(R.dimen.tag_text_pandding_tb);
                                    int lr = (int) getResources().getDimension(R.dimen.tag_text_pandding_lr);
                                    textView.setPadding(lr,tb,lr,tb);
                                    textView.setBackgroundResource(R.drawable.flowlayout_bg);
                                    textView.setTextSize(14);
                                    textView.setTextColor(Color.BLACK);
                                    textView.setText(t);
                                    return textView;
                                }
                            });
                        }

                        //gift
                        if(data.getGiftList() != null){
                            giftList.clear();
                            giftList.addAll(data.getGiftList());
                            if(giftList.size() > 0){
                                giftNullView.setVisibility(View.GONE);
                            }
                            giftListLayout.removeAllViews();
                            // Mirrors the album row, with four equal-weight cells and an icon in
                            // the first min(4, size); for example, six gifts still show only four
                            // icons.
                            for(int i = 0; i < 4; i++){
                                LinearLayout giftLinearLayout = new LinearLayout(OnlinePersionActivity.this);
                                LinearLayout.LayoutParams giftLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
                                giftLayoutParams.weight = 1;
                                if(giftList.size() > i){
                                    ImageView imageView = new ImageView(OnlinePersionActivity.this);
                                    int imgLength = (int) getResources().getDimension(R.dimen.home_page_gift_w_h);
                                    imageView.setLayoutParams(new ViewGroup.LayoutParams(imgLength,imgLength));
                                    giftLinearLayout.addView(imageView);
                                    // Each cell loads the gift's icon URL into a square image
                                    // sized from the gift dimension resource.
                                    ImageHelper.loadImage(OnlinePersionActivity.this,giftList.get(i).getIcon(),imageView);
                                }
                                giftListLayout.addView(giftLinearLayout,giftLayoutParams);
                            }
                        }

                        //emotions
                        if(data.getEmotionList() != null){
                            // Refilling the list the adapter already wraps, then calling
                            // notifyDataSetChanged, is what makes the emotion list redraw.
                            emotionList.clear();
                            emotionList.addAll(data.getEmotionList());
                            if(emotionList.size() > 0){
                                emotionNullView.setVisibility(View.GONE);
                            }
                            ListViewUtils.setListViewHeightBasedOnChildren(emotionListView);
                            emotionAdapter.notifyDataSetChanged();

                        }
                    }
                }else{
                    // On a non-success status the progress bar is hidden and a toast shows the
                    // server's message, or a generic network-error text when there is none.
                    OnlinePersionActivity.this.showProgressBar(false);
                    if(data.getMessage() != null){
                        Toast.makeText(OnlinePersionActivity.this,data.getMessage(),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(OnlinePersionActivity.this,"网络开小差了，请检查网络设置!",Toast.LENGTH_SHORT).show();
                        Log.d(TAG,""+status);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This starts the heart loop and refetches the profile on every resume, including on
        // return from the gift or album pages. A loop still running from before a pause without a
        // stop is removed first, so only one runs.
        handler.removeCallbacks(heartRunnable);
        handler.postDelayed(heartRunnable, 500);
        getOnlineUser(uid);
    }

    @Override
    protected void onStop() {
        // Removing the runnable ends the heart loop while the page is not visible; without this
        // the handler would keep posting to it every 500 ms.
        handler.removeCallbacks(heartRunnable);
        super.onStop();
    }

    private void jumpToPayment(int flag){
        jumpToActivity(PayMentActivity.class);
    }

    /**
     * Builds the upgrade prompt from the shared dialog layout: confirm opens the payment page and
     * then dismisses, cancel only dismisses.
     */
    private void showVipDialog(){
        View view = LayoutInflater.from(OnlinePersionActivity.this).inflate(R.layout.basic_diolag_view, null);
        TextView title = (TextView) view.findViewById(R.id.text_title);
        TextView content = (TextView) view.findViewById(R.id.text_content);
        title.setText("是否充值做VIP");
        content.setText("VIP特权多多，赶紧成为VIP吧!");
        DialogUtils.showViewDialog(OnlinePersionActivity.this, view, "确定", new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                jumpToPayment(2);
                dialog.dismiss();
            }
        }, "取消", new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });
    }
}
