/*
 * Shows a paged grid of one user's album photos; on the signed-in user's own album it also offers
 * deletion after a long press. Pages come from PhotoApi into the shared photos list that the
 * adapter renders. Pull-to-refresh resets pageNo to 1, and load-more advances it while hasNextPage
 * is true. Images picked from the gallery or camera come back through onActivityResult, are
 * compressed and sent in one multipart upload, and a finished upload reloads the first page. A
 * confirmed delete removes the item at the remembered position and installs a new adapter with the
 * same click handling.
 */
package com.lanmevik.aa.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.ConfirmDialog;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.adapter.AlbumsAdapter;
import com.lanmevik.aa.logic.api.PhotoApi;
import com.lanmevik.aa.logic.model.common.ApiResult2;
import com.lanmevik.aa.logic.model.album.AlbumPage;
import com.lanmevik.aa.logic.model.album.AlbumPhoto;
import com.lanmevik.aa.utils.DialogUtils;
import com.lanmevik.aa.utils.ImageUtils;
import com.lanmevik.aa.utils.MultipartUploader;
import com.lanmevik.aa.utils.StorageUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumsActivity extends BasicActivity implements ActionSheet.ActionSheetListener {
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private AlbumsAdapter adapter;

    /**
     * 1-based index of the last requested page. It is reset to 1 at startup, on refresh and after
     * an upload, raised by load-more, and stepped back when that load fails.
     */
    private int pageNo = 1;
    /**
     * Copied from the last successful page; while it is false, load-more closes its footer without
     * asking the server.
     */
    private boolean hasNextPage;
    /**
     * Backing list shared with the adapter and handed to the photo viewer. A page-1 result
     * replaces its contents and later pages are appended.
     */
    private List<AlbumPhoto> photos = new ArrayList<>();
    /**
     * Whose album is shown. It is compared with the signed-in user's uid to choose the API and to
     * allow long-press deletion.
     */
    private long uid;
    private File cropImageFile, outputImageFile;
    File photoFile = null;
    private String photoPath;
    /**
     * Base path for compressed copies; uploadPhotos appends each file's index to it.
     */
    private String tempImagePath;
    private final int MSG_HIDE_PROGRESS = 1000;

    /**
     * Last gallery selection, passed back to the picker as its checked list so earlier picks start
     * out selected.
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * Reused list for single-source uploads (camera or photoPath), cleared before each use.
     */
    private List<String> uploadPaths = new ArrayList<>();
    public static String TAG = "_" + AlbumsActivity.class.getSimpleName();

    /**
     * Created with the activity on the UI thread, so messages sent from upload callbacks hide the
     * progress bar on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_PROGRESS:
                    showProgressBar(false);
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the crop target path across activity recreation.
        outState.putString("photoPath", photoPath);
        Log.d(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Fills photoPath only if it is still empty, so a path already set in this instance wins
        // over the saved one.
        if (TextUtils.isEmpty(photoPath)){
            photoPath = savedInstanceState.getString("photoPath");
        }
        Log.d(TAG, "onRestoreInstanceState");
    }

    @Override
    public int getlayoutRes() {
        return R.layout.activity_albums;
    }

    @Override
    protected void initView() {
        // The launching intent must carry extras; a missing uid key gives 0.
        uid = getIntent().getExtras().getLong("com.nexion.uid", 0);
        setTitle("相册", true);
        recyclerView = (RecyclerView) this.findViewById(R.id.list);
        refreshLayout = (RefreshLayout) this.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));
        // All working files sit in the StorageUtils storage directory under fixed names, so each
        // use overwrites the previous file.
        photoPath = StorageUtils.getStoragePath(this) + "/crop_image.jpg";
        tempImagePath = StorageUtils.getStoragePath(this) + "/temp_image.jpg";
        cropImageFile = StorageUtils.getStorageFile(new File(StorageUtils.getStoragePath(this)), "crop_image.jpg");
        outputImageFile = StorageUtils.getStorageFile(new File(StorageUtils.getStoragePath(this)), "output_image.jpg");
        // The adapter reads the photos list itself, so list changes only show after a notify call.
        adapter = new AlbumsAdapter(this, this, photos, uid, outputImageFile);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initListener() {
        adapter.setListener(new AlbumsAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Deletion is offered only on one's own album, and never for the position just
                // past the last photo.
                if (uid == StarLinkApplication.loginInfo.getUser().getUid()) {
                    if (position != photos.size()){
                        // Kept in a field because the confirm handler and deletePhoto's callback
                        // run later and need this index.
                        AlbumsActivity.this.position = position;
                        View view1 = LayoutInflater.from(AlbumsActivity.this).inflate(R.layout.basic_diolag_view, null);
                        TextView title = (TextView) view1.findViewById(R.id.text_title);
                        TextView content = (TextView) view1.findViewById(R.id.text_content);
                        title.setText("删除相册");
                        content.setText("是否删除该相册?");
                        DialogUtils.showViewDialog(AlbumsActivity.this, view1, "确定", new ConfirmDialog.ButtonClickListener() {
                            @Override
                            public void onButtonClick(ConfirmDialog dialog) {
                                deletePhoto(String.valueOf(photos.get(AlbumsActivity.this.position).getPhotoId()));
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

            }

            @Override
            public void onItemClick(View view, int position) {
                // A position equal to photos.size() is the slot after the last photo. It opens a
                // sheet whose buttons are handled in onOtherButtonClick: 0 for gallery, 1 for
                // camera.
                if (position == photos.size()) {
                    ActionSheet.createBuilder(AlbumsActivity.this, getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setOtherButtonTitles("相册选择", "拍照")
                            .setCancelableOnTouchOutside(true)
                            .setListener(AlbumsActivity.this).show();
                } else {
                    Intent intent = new Intent(AlbumsActivity.this, PhotoViewPagerActivity.class);
                    // The whole list goes to the viewer as a Serializable extra together with the
                    // tapped index.
                    intent.putExtra("com.nexion.ob", (Serializable) photos);
                    intent.putExtra("currNo", position);
                    startActivity(intent);
                }
            }

        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                loadPhotos();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // With no next page the footer is closed at once and no request is made.
                if (!hasNextPage) {
                    AlbumsActivity.this.refreshLayout.finishLoadmore();
                } else {
                    pageNo += 1;
                    loadPhotos();
                }
            }
        });


    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The index follows the button title order. 0 opens the gallery picker (request 999, up to
        // 9 images in 4 columns) and 1 opens the camera (request 666).
        switch (index) {
            case 0:
                com.yanzhenjie.album.Album.album(AlbumsActivity.this).requestCode(999).toolBarColor(getResources().getColor(R.color.colorPrimaryDark))
                        .statusBarColor(getResources().getColor(R.color.colorPrimaryDark)).title("图库").selectCount(9).columnCount(4).camera(true).checkedList((ArrayList<String>) selectedPaths).start();
                break;
            case 1:
                com.yanzhenjie.album.Album.camera(AlbumsActivity.this).requestCode(666).start();
                break;
        }
    }

    @Override
    protected void initData() {

        // The first load uses the initial pageNo of 1.
        loadPhotos();

    }

    private void loadPhotos() {
        // The owner's album is loaded with getPhotoList and another user's with getPhotosByUid.
        // Only the other-user path shows a toast on failure.
        if (uid == StarLinkApplication.loginInfo.getUser().getUid()) {
            PhotoApi.getInstance().getPhotoList(15, pageNo, new QueryStringBuilder.ResultCallback<AlbumPage>() {
                @Override
                public void onResult(AlbumPage albumPage, String errDesc) {
                    // Success is signalled by errDesc equal to the string success; any other value
                    // leaves photos unchanged.
                    if ("success".equals(errDesc)){
                        // Page 1 replaces the list so a refresh does not duplicate items. For
                        // example, after pages 1 and 2 (30 items) a refresh leaves 15.
                        if (pageNo == 1){
                            photos.clear();
                        }
                        photos.addAll(albumPage.getList());
                        hasNextPage = albumPage.isNextPage();
                    } else if (pageNo > 1) {
                        // A failed load-more gives its page back, so the next one asks for it again.
                        pageNo--;
                    }
                    // Both finish calls run whichever gesture started the load, closing whichever
                    // indicator is active.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // No page size is passed on this path.
            PhotoApi.getInstance().getPhotosByUid(uid, pageNo, new QueryStringBuilder.ResultCallback<AlbumPage>() {
                @Override
                public void onResult(AlbumPage albumPage, String errDesc) {
                    if ("success".equals(errDesc)){
                        if (pageNo == 1){
                            photos.clear();
                        }
                        photos.addAll(albumPage.getList());
                        hasNextPage = albumPage.isNextPage();
                    }else {
                        // Same rollback as the owner path, so the failed page is asked for again
                        // on the next load-more.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        Toast.makeText(AlbumsActivity.this, "获取数据失败,请重试", Toast.LENGTH_LONG).show();
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers do nothing, and super is reached only for results that were not
        // cancelled.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 999:
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            // Stored so the next gallery open pre-checks these paths.
                            selectedPaths = com.yanzhenjie.album.Album.parseResult(data);
                            if (resultCode == Activity.RESULT_OK){
                                uploadPhotos(selectedPaths);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showMiddleToast("上传失败，请重新上传！");
                        }

                    }
                    break;
                // Uploads the single file at photoPath.
                case 3000:
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            uploadPaths.clear();
                            uploadPaths.add(photoPath);
                            uploadPhotos(uploadPaths);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showMiddleToast("上传失败，请重新上传！");
                        }
                    }
                    break;
                case 666:
                    if (resultCode == Activity.RESULT_OK) {
                        // Camera results are parsed the same way as gallery ones and uploaded
                        // through uploadPaths.
                        ArrayList<String> pathList = com.yanzhenjie.album.Album.parseResult(data);
                        if (resultCode == Activity.RESULT_OK){
                            try {
                                uploadPaths.clear();
                                uploadPaths.addAll(pathList);
                                uploadPhotos(uploadPaths);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showMiddleToast("上传失败，请重新上传！");
                            }
                        }

                    }
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    private void uploadPhotos(List<String> paths) {

        // The login token is sent as a form field next to the files.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", StarLinkApplication.loginInfo.getToken());
        List<File> compressedFiles = new ArrayList<>();
        // Each image is compressed into its own temp file named by index. For example, three paths
        // give temp_image.jpg0, temp_image.jpg1 and temp_image.jpg2, and a later upload reuses
        // these names.
        for (int i = 0; i < paths.size(); i++) {
            compressedFiles.add(ImageUtils.compressImage(paths.get(i), tempImagePath + i, 50));
        }
        // The progress bar stays visible until one of the callbacks sends MSG_HIDE_PROGRESS.
        showProgressBar(true);
        MultipartUploader.upload("https://app.photoshare.example/photo/uploadPhotos.do", "file", MediaType.parse("image/jpeg"), params, compressedFiles, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // The callbacks never touch views directly; the work is moved to the UI thread
                // first.
                AlbumsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMiddleToast("上传失败，请重新上传！");
                        handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Only an answer whose status is "success" counts as uploaded.
                String status = "";
                try {
                    // A body that is not a JSON object leaves status empty, while an IOException
                    // from reading the body propagates out of onResponse.
                    status = new JSONObject(response.body().string()).optString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final boolean uploaded = "success".equals(status);
                AlbumsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first page is reloaded whether or not the server reported success,
                        // so the grid reflects what the server holds.
                        pageNo = 1;
                        loadPhotos();
                        showMiddleToast(uploaded ? "上传成功！" : "上传失败，请重新上传！");
                        handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    }
                });
            }
        });

    }

    /**
     * Index chosen by the last long press. It is set before the confirm dialog and read in
     * deletePhoto's success callback.
     */
    private int position;

    /**
     * Sends the delete by photo id; every result branch hides the progress bar.
     */
    private void deletePhoto(String id) {
        showProgressBar(true);
        PhotoApi.getInstance().deletePhoto(id, new QueryStringBuilder.ResultCallback<ApiResult2>() {
            @Override
            public void onResult(ApiResult2 apiResult, String errDesc) {
                if ("success".equals(errDesc)){
                    showProgressBar(false);
                    showMiddleToast("删除成功");
                    // Removes by the remembered index, so that index must still point at the
                    // deleted photo when the answer arrives.
                    photos.remove(position);
                    // a fresh adapter is set and gets the same click handling as in initListener
                    adapter = new AlbumsAdapter(AlbumsActivity.this, AlbumsActivity.this, AlbumsActivity.this.photos, AlbumsActivity.this.uid, AlbumsActivity.this.outputImageFile);
                    recyclerView.setAdapter(adapter);
                    adapter.setListener(new AlbumsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemLongClick(View view, int position) {
                            if (uid == StarLinkApplication.loginInfo.getUser().getUid()) {
                                if (position != photos.size()){
                                    AlbumsActivity.this.position = position;
                                    View view1 = LayoutInflater.from(AlbumsActivity.this).inflate(R.layout.basic_diolag_view, null);
                                    TextView title = (TextView) view1.findViewById(R.id.text_title);
                                    TextView content = (TextView) view1.findViewById(R.id.text_content);
                                    title.setText("删除相册");
                                    content.setText("是否删除该相册?");
                                    DialogUtils.showViewDialog(AlbumsActivity.this, view1, "确定", new ConfirmDialog.ButtonClickListener() {
                                        @Override
                                        public void onButtonClick(ConfirmDialog dialog) {
                                            deletePhoto(String.valueOf(photos.get(AlbumsActivity.this.position).getPhotoId()));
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

                        }

                        @Override
                        public void onItemClick(View view, int position) {
                            if (position == photos.size()) {
                                ActionSheet.createBuilder(AlbumsActivity.this, getSupportFragmentManager())
                                        .setCancelButtonTitle("取消")
                                        .setOtherButtonTitles("相册选择", "拍照")
                                        .setCancelableOnTouchOutside(true)
                                        .setListener(AlbumsActivity.this).show();
                            } else {
                                Intent intent = new Intent(AlbumsActivity.this, PhotoViewPagerActivity.class);
                                intent.putExtra("com.nexion.ob", (Serializable) photos);
                                intent.putExtra("currNo", position);
                                startActivity(intent);
                            }
                        }

                    });
                }else {
                    // A server message is shown when there is one; otherwise a generic network
                    // toast appears and errDesc is logged.
                    if (apiResult.getMessage() != null){
                        showProgressBar(false);
                        showMiddleToast(apiResult.getMessage());
                        Log.d(TAG,apiResult.getMessage());
                    }else{
                        showProgressBar(false);
                        showMiddleToast("网络开小差了，请检查网络设置!");
                        Log.d(TAG,""+errDesc);
                    }
                }

            }
        });

    }
}
