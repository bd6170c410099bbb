/*
 * Shows the signed-in user's own page: nickname, avatar, VIP badge, score, and two rows of up to
 * five avatars fetched from the server, plus entry rows that open other screens. onCreateView runs
 * three steps in order: initView binds the views, initListener sets the click handlers and
 * initData does the first load. onResume and posted TaggedId events refresh the rows, badge and
 * score from the shared StarLinkApplication.loginInfo. Tapping the avatar opens an action sheet
 * that starts the album or the camera, and onActivityResult compresses and uploads the image
 * through uploadHeadPic. Logout clears the token, saves loginInfo and switches to the login
 * screen.
 */
package com.lanmevik.aa.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.google.gson.Gson;
import com.lanmevik.aa.R;
import com.lanmevik.aa.event.TaggedId;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.BasicFragment;
import com.lanmevik.aa.framework.base.ConfirmDialog;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.framework.widget.CircleImageView;
import com.lanmevik.aa.logic.api.UserApi;
import com.lanmevik.aa.logic.model.common.ApiResult2;
import com.lanmevik.aa.logic.model.mine.LampListResponse;
import com.lanmevik.aa.logic.model.mine.ShareInfo;
import com.lanmevik.aa.ui.root.LoginActivity;
import com.lanmevik.aa.ui.root.MainActivity;
import com.lanmevik.aa.ui.root.PayMentActivity;
import com.lanmevik.aa.utils.BitmapUtils;
import com.lanmevik.aa.utils.DialogUtils;
import com.lanmevik.aa.utils.ImageHelper;
import com.lanmevik.aa.utils.MultipartUploader;
import com.lanmevik.aa.utils.PreferenceUtils;
import com.lanmevik.aa.utils.StorageUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yanzhenjie.album.Album;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BasicFragment implements ActionSheet.ActionSheetListener {


    /**
     * Log tag for every Log.d call in this class and its callbacks.
     */
    public static final String TAG = "_MineFragment";



    private LinearLayout mineSettingLayout;
    /**
     * Containers with no click handlers. loadBrustLight and loadRecentVisit clear them and refill
     * them with five weighted slots each.
     */
    private LinearLayout mineBrustLightLayout;
    private LinearLayout mineRecentVisitLayout;
    /**
     * Clickable rows that start other screens, set up in initListener.
     */
    private LinearLayout brustLightEntryLayout;
    private LinearLayout recentVisitEntryLayout;
    private LinearLayout exitLayout;
    private LinearLayout shareLayout;
    private CircleImageView headImage;
    private TextView titleText;
    private TextView balanceText;
    private ImageView vipImage;

    /**
     * Filled by the loadShareInfo callback from the server's share data. They stay empty strings
     * until that request succeeds.
     */
    private String shareTitle = "";
    private String shareContent = "";
    private String sharePicUrl = "";
    private String shareDownUrl = "";

    /**
     * Host activity, set in onAttach. It is the Context for toasts, built views and storage paths,
     * and it is cast to BasicActivity to toggle the progress bar.
     */
    private Activity activity;
    /**
     * File in the app image directory that StorageUtils receives when an album pick returns under
     * request 2000.
     */
    private File cropFile;
    private File outputFile;
    /**
     * Path the camera writes to and the upload reads from. It is saved in onSaveInstanceState so
     * it is available again after the fragment is recreated.
     */
    private String photoPath;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onViewStateRestored.
        outState.putString("photoPath", photoPath);
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Takes the saved path only while photoPath is still empty. A value set earlier, for
        // example by initData, is kept.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        Log.d(TAG, "onRestoreInstanceState");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated before initView, because every findViewById call goes
        // through mContentView.
        mContentView = inflater.inflate(R.layout.fragment_mine, container, false);
        // The matching unregister is in onDestroy. Registering here lets onEventMainThread receive
        // TaggedId events while the fragment exists.
        EventBus.getDefault().register(this);
        // The order matters: initListener and initData both use the views that initView binds.
        initView();
        initListener();
        initData();
        return mContentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host to be MainActivity, since any other host makes this cast throw. The
        // field itself is typed as a plain Activity.
        this.activity = (MainActivity) context;
    }

    @Override
    protected void initView() {
        brustLightEntryLayout = (LinearLayout) mContentView.findViewById(R.id.brustlight_layout);
        recentVisitEntryLayout = (LinearLayout) mContentView.findViewById(R.id.recentvisit_layout);
        exitLayout = (LinearLayout) mContentView.findViewById(R.id.exit_layout);
        shareLayout = (LinearLayout) mContentView.findViewById(R.id.share_layout);
        mineSettingLayout = (LinearLayout) mContentView.findViewById(R.id.mine_setting_layout);
        mineBrustLightLayout = (LinearLayout) mContentView.findViewById(R.id.mine_brustlight_layout);
        mineRecentVisitLayout = (LinearLayout) mContentView.findViewById(R.id.mine_recentvisit_layout);
        // The avatar opens the photo source sheet. titleText, balanceText and vipImage are written
        // from loginInfo in initData, onResume and onEventMainThread.
        headImage = (CircleImageView) mContentView.findViewById(R.id.mine_head);
        titleText = (TextView) mContentView.findViewById(R.id.mine_persion_title);
        balanceText = (TextView) mContentView.findViewById(R.id.mine_gift_balance);
        vipImage = (ImageView) mContentView.findViewById(R.id.mine_vip);
    }

    @Override
    protected void initListener() {
        // Each entry row starts its screen with a plain intent that carries no extras.
        mineSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mineDataFormIntent = new Intent(MineFragment.this.getActivity(), MineDataActivity.class);
                startActivity(mineDataFormIntent);
            }
        });

        recentVisitEntryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent recentvisitIntent = new Intent(MineFragment.this.getActivity(), RecentVisitActivity.class);
                startActivity(recentvisitIntent);
            }
        });

        brustLightEntryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent brustlightIntent = new Intent(MineFragment.this.getActivity(), BrustLightActivity.class);
                startActivity(brustlightIntent);
            }
        });

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet shows a cancel button and two options. This fragment is the listener,
                // so onOtherButtonClick gets index 0 for the first option (album) and 1 for the
                // second (camera).
                ActionSheet.createBuilder(MineFragment.this.getContext(), MineFragment.this.getFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("相册选择", "拍照")
                        .setCancelableOnTouchOutside(true)
                        .setListener(MineFragment.this)
                        .show();
            }
        });

        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        // Despite the field name, this row opens PayMentActivity.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent paymentIntent = new Intent(MineFragment.this.getContext(), PayMentActivity.class);
                startActivity(paymentIntent);
            }
        });

    }

    /**
     * Asks for confirmation first, and only the confirm button contacts the server. On success the
     * token is blanked and the whole loginInfo is rewritten under the login_user preference, so
     * the stored session no longer holds a token. The login screen then starts and the host
     * activity finishes. Any other result shows the same network-failure toast; only the last
     * branch also logs errorInfo.
     */
    private void logout() {
        DialogUtils.showDialog(getActivity(), "是否退出登录?", "确定", new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog dialog) {
                        UserApi.getInstance().logout(new QueryStringBuilder.ResultCallback<ApiResult2>() {
                            @Override
                            public void onResult(ApiResult2 data, String errorInfo) {
                                if ("success".equals(errorInfo)) {
                                    StarLinkApplication.loginInfo.setToken("");
                                    PreferenceUtils.putString("login_user",
                                            new Gson().toJson(StarLinkApplication.loginInfo), activity);
                                    Intent intent = new Intent(getContext(), LoginActivity.class);
                                    startActivity(intent);
                                    MineFragment.this.getActivity().finish();
                                } else if (data.getMessage() != null) {
                                    Toast.makeText(activity, "退出登录失败，请检查网络", Toast.LENGTH_SHORT).show();
                                } else {
                                    Log.d(TAG, errorInfo + "");
                                    Toast.makeText(activity, "退出登录失败，请检查网络", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // Dismisses the confirm dialog right after handing the request to UserApi,
                        // whatever the callback later reports.
                        dialog.dismiss();
                    }
                },
                "取消",
                new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(ConfirmDialog dialog) {
                        // Cancel only closes the dialog and leaves the session untouched.
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void initData() {
        // Share info is fetched only here, once per view creation. photoPath names the same
        // crop_image.jpg that cropFile creates in the image directory, so album and camera results
        // share one fixed file and each new image replaces the last. The avatar and nickname read
        // loginInfo.getUser(), so a user must already be loaded.
        loadShareInfo();
        photoPath = StorageUtils.getImageDir(this.activity) + "/crop_image.jpg";
        cropFile = StorageUtils.createFile(new File(StorageUtils.getImageDir(this.activity)), "crop_image.jpg");
        outputFile = StorageUtils.createFile(new File(StorageUtils.getImageDir(this.activity)), "output_image.jpg");
        // Shows the avatar URL stored in loginInfo; uploadHeadPic replaces it after a successful
        // upload.
        ImageHelper.loadImage(this.getActivity(), StarLinkApplication.loginInfo.getUser().getHeadPic(), headImage);
        titleText.setText(StarLinkApplication.loginInfo.getUser().getNick());
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index 0 hands album picking to StorageUtils. Index 1 starts the camera with request 666,
        // writing to photoPath, which onActivityResult later compresses and uploads. Other indices
        // do nothing.
        switch (index) {
            case 0:
                StorageUtils.openAlbum(this.activity);
                break;
            case 1:
                Album.camera(MineFragment.this.getActivity())
                        .requestCode(666)
                        .imagePath(photoPath)
                        .start();
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are dropped entirely, including the super call below. Any other result
        // code is still checked for RESULT_OK in each case.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                // image picked from the album
                case 2000:
                    if (resultCode == Activity.RESULT_OK) {
                        // The SDK level picks which StorageUtils handler reads the returned
                        // intent. Both write into cropFile.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            StorageUtils.handleImageOnKitKat(this.activity, data, cropFile);
                        } else {
                            StorageUtils.handleImageBeforeKitKat(this.activity, data, cropFile);
                        }
                    }
                    break;

                // Uploads the file at photoPath as it is, without compression. A failure only
                // prints a stack trace and shows no toast.
                case 3000:
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            uploadHeadPic(new File(photoPath));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // photo taken with the camera: compress, then upload
                case 666:
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            // compressedBitmap gets the path and 250000, and the result overwrites
                            // photoPath in place. The upload on the next line reads that same
                            // path, so it sends the compressed image.
                            BitmapUtils.saveBitmap(BitmapUtils.compressedBitmap(photoPath, 250000), photoPath);
                            uploadHeadPic(new File(photoPath));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "上传失败，请重新上传！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
            // Runs for every result except a cancelled one, after the request-specific handling
            // above.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView, so events stop once the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted TaggedId. Value 1 refreshes only the
     * nickname. Value 2 repeats the refresh that onResume does. Every other value is ignored.
     */
    public void onEventMainThread(TaggedId event) {
        switch (event.getValue()) {
            case 1:
                titleText.setText(StarLinkApplication.loginInfo.getUser().getNick());
                break;
            case 2:
                loadRecentVisit();
                loadBrustLight();
                // The badge is shown or hidden on each call, so a change in VIP status is
                // reflected in either direction.
                if(StarLinkApplication.loginInfo.getUser().isVipType()){
                    vipImage.setVisibility(View.VISIBLE);
                }else{
                    vipImage.setVisibility(View.GONE);
                }
                balanceText.setText(String.valueOf(StarLinkApplication.loginInfo.getUser().getScore()));
                break;
            default:
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads both avatar rows and redraws the badge and score on every resume, so changes
        // made on other screens show when the user returns here.
        loadRecentVisit();
        loadBrustLight();
        if(StarLinkApplication.loginInfo.getUser().isVipType()){
            vipImage.setVisibility(View.VISIBLE);
        }else{
            vipImage.setVisibility(View.GONE);
        }
        balanceText.setText(String.valueOf(StarLinkApplication.loginInfo.getUser().getScore()));
    }


    private void loadBrustLight() {
        // Passes the current token with the arguments 5 and 1. The callback fills
        // mineBrustLightLayout from the returned list.
        UserApi.getInstance().getInLamps(StarLinkApplication.loginInfo.getToken(), 5, 1, new QueryStringBuilder.ResultCallback<LampListResponse>() {
            @Override
            public void onResult(LampListResponse data, String errorInfo) {
                if ("success".equals(errorInfo)) {
                    // Old slots are removed only after a successful reply, so a failed reload
                    // leaves the previous row in place and repeated loads never stack.
                    MineFragment.this.mineBrustLightLayout.removeAllViews();
                    if (data != null) {
                        // Always builds exactly five equal-weight slots, so the row keeps the same
                        // spacing whatever the list size. With three entries, slots 0 to 2 get an
                        // avatar and slots 3 and 4 stay empty.
                        for (int i = 0; i < 5; i++) {
                            LinearLayout itemlayout = new LinearLayout(activity);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            layoutParams.weight = 1;
                            if (data.getList().size() > i) {
                                CircleImageView imageView = new CircleImageView(activity);
                                // The dimension resource is converted to pixels and cut to an int
                                // for a square avatar.
                                int itemDimenSize = (int) activity.getResources().getDimension(R.dimen.brustlight_img_w_h);
                                ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(itemDimenSize, itemDimenSize);
                                imageView.setLayoutParams(layoutParams1);
                                itemlayout.addView(imageView);
                                ImageHelper.loadImage(activity,data.getList().get(i).getHeadPic(),imageView);
                            }
                            MineFragment.this.mineBrustLightLayout.addView(itemlayout,layoutParams);
                        }
                    }
                } else if (data.getMessage() != null) {
                    Toast.makeText(activity, data.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, data.getMessage());
                } else {
                    Toast.makeText(activity, "网络开小差了，请检查网络设置!", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, errorInfo + "");
                }
            }
        });
    }

    /**
     * Copies the title, content, picture URL and download URL into the share fields on success. On
     * failure the fields keep their earlier values and a toast explains why.
     */
    private void loadShareInfo() {
        UserApi.getInstance().getShare(new QueryStringBuilder.ResultCallback<ShareInfo>() {
            @Override
            public void onResult(ShareInfo data, String errorInfo) {
                if ("success".equals(errorInfo)) {
                    shareTitle = data.getTitle();
                    shareContent = data.getContent();
                    sharePicUrl = data.getPicUrl();
                    shareDownUrl = data.getDownUrl();
                } else if (data.getMessage() != null) {
                    Toast.makeText(activity, data.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, data.getMessage());
                } else {
                    Toast.makeText(activity, "网络开小差了，请检查网络设置!", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, errorInfo + "");
                }
            }
        });
    }

    /**
     * Same five-slot layout and error handling as loadBrustLight, but uses getVisits data and
     * fills mineRecentVisitLayout. Its avatars also use the brustlight_img_w_h size.
     */
    private void loadRecentVisit() {
        UserApi.getInstance().getVisits(StarLinkApplication.loginInfo.getToken(), 5, 1, new QueryStringBuilder.ResultCallback<LampListResponse>() {
            @Override
            public void onResult(LampListResponse data, String errorInfo) {
                if ("success".equals(errorInfo)) {
                    // As in loadBrustLight, the row is cleared only once a successful reply
                    // arrives.
                    MineFragment.this.mineRecentVisitLayout.removeAllViews();
                    if (data != null) {
                        for (int i = 0; i < 5; i++) {
                            LinearLayout itemlayout = new LinearLayout(activity);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            layoutParams.weight = 1;
                            if (data.getList().size() > i) {
                                CircleImageView imageView = new CircleImageView(activity);
                                int itemDimenSize = (int) activity.getResources().getDimension(R.dimen.brustlight_img_w_h);
                                ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(itemDimenSize, itemDimenSize);
                                imageView.setLayoutParams(layoutParams1);
                                itemlayout.addView(imageView);
                                ImageHelper.loadImage(activity,data.getList().get(i).getHeadPic(),imageView);
                            }
                            MineFragment.this.mineRecentVisitLayout.addView(itemlayout,layoutParams);
                        }
                    }
                } else if (data.getMessage() != null) {
                    Toast.makeText(activity, data.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, data.getMessage());
                } else {
                    Toast.makeText(activity, "网络开小差了，请检查网络设置!", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, errorInfo + "");
                }
            }
        });
    }

    /**
     * The progress bar shown here is hidden on network failure, on any parsed status and on an
     * answer that cannot be read, which is told as a failed upload.
     */
    private void uploadHeadPic(File photo) {
        ((BasicActivity) this.getActivity()).showProgressBar(true);
        // Sends the token as a form field next to one JPEG part named file.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", StarLinkApplication.loginInfo.getToken());
        List<String> files = new ArrayList<>();
        files.add(photo.getPath());
        MultipartUploader.upload("https://app.example/user/uploadHeadPic.do",
                "file", MediaType.parse("image/jpeg"), params, files, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // OkHttp callbacks run off the main thread, so the progress bar and toast
                        // are posted to the activity's UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BasicActivity) activity).showProgressBar(false);
                                Toast.makeText(activity, "上传失败，请重新上传！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(final Response response) throws IOException {
                        MineFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // the body can only be read once
                                    String body = response.body().string();
                                    JSONObject json = new JSONObject(body);
                                    // optString returns an empty string when status is missing, so
                                    // a reply without it takes the failure branch.
                                    String status = json.optString("status");
                                    if (status.equals("success")) {
                                        ((BasicActivity) MineFragment.this.getActivity()).showProgressBar(false);
                                        // data should hold the new avatar URL; an empty string is
                                        // used when it is absent. It goes into loginInfo and the
                                        // login_user preference before the avatar reloads, so all
                                        // three use the same value.
                                        String headPic = json.optString("data", "");
                                        StarLinkApplication.loginInfo.getUser().setHeadPic(headPic);
                                        PreferenceUtils.putString("login_user",
                                                new Gson().toJson(StarLinkApplication.loginInfo), MineFragment.this.getActivity());
                                        ImageHelper.loadImage(MineFragment.this.getActivity(), StarLinkApplication.loginInfo.getUser().getHeadPic(), headImage);
                                        // Both the RongIM user cache and the current user info get
                                        // the uid, nickname and new avatar URI. This keeps
                                        // RongIM's copy of this user in line with loginInfo.
                                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(
                                                String.valueOf(StarLinkApplication.loginInfo.getUser().getUid()),
                                                StarLinkApplication.loginInfo.getUser().getNick(),
                                                Uri.parse(StarLinkApplication.loginInfo.getUser().getHeadPic())));
                                        RongIM.getInstance().setCurrentUserInfo(new UserInfo(
                                                String.valueOf(StarLinkApplication.loginInfo.getUser().getUid()),
                                                StarLinkApplication.loginInfo.getUser().getNick(),
                                                Uri.parse(StarLinkApplication.loginInfo.getUser().getHeadPic())));
                                        Toast.makeText(MineFragment.this.getActivity(), "上传成功！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        ((BasicActivity) MineFragment.this.getActivity()).showProgressBar(false);
                                        Log.d(TAG, body + "");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ((BasicActivity) MineFragment.this.getActivity()).showProgressBar(false);
                                    Toast.makeText(MineFragment.this.getActivity(), "上传失败，请重新上传！", Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ((BasicActivity) MineFragment.this.getActivity()).showProgressBar(false);
                                    Toast.makeText(MineFragment.this.getActivity(), "上传失败，请重新上传！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
    }

}
