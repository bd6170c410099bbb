/*
 * Shows one user's photo album as a paged list with pull-to-refresh and load-more. A tap opens the
 * photo in a full-screen pager, unless the viewer is not VIP and taps past the first three photos,
 * which brings up a dialog offering the payment screen instead. initView reads the user id and
 * builds the adapter over the shared photos list, initListener wires the gestures, and initData
 * starts the first load. The page field ties the gestures to loadAlbums and its callbacks. Each
 * callback changes photos in place, updates hasNextPage, stops both animations and redraws the
 * adapter.
 */
package com.lanmevik.aa.ui.online;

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

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.ConfirmDialog;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.adapter.UserAlbumAdapter;
import com.lanmevik.aa.logic.api.PhotoApi;
import com.lanmevik.aa.logic.model.album.AlbumPage;
import com.lanmevik.aa.logic.model.album.AlbumPhoto;
import com.lanmevik.aa.ui.root.PayMentActivity;
import com.lanmevik.aa.utils.DialogUtils;
import com.lanmevik.aa.utils.StorageUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserAlbumsActivity extends BasicActivity {
    private RecyclerView recyclerView;
    private UserAlbumAdapter adapter;
    private RefreshLayout refreshLayout;
    private long userId;//用户id
    /**
     * Set from each successful page and starts false. While it is false, load-more stops its
     * footer at once and sends no request.
     */
    private boolean hasNextPage;

    /**
     * 1-based number of the page being requested. The listeners change it before calling
     * loadAlbums, and the callbacks read it or step it back.
     */
    private int page = 1;
    public static String TAG="_UserAlbumsActivity";
    /**
     * The one list shared with the adapter and handed whole to the viewer. It is cleared and
     * refilled in place, so the adapter keeps the same reference.
     */
    private List<AlbumPhoto> photos = new ArrayList<>();

    @Override
    protected void onSaveInstanceState(Bundle outState){
        // Only the path string is stored, under the key "photoPath", so a recreated activity can
        // read it back.
        super.onSaveInstanceState(outState);
        /**
         * 我们并不需要每次跳转都要重新构造出一个文件
         * 只需要将文件的全路径携带过去即可
         */
        outState.putString("photoPath",photoPath);
        Log.d(TAG,"onSaveInstanceState");
    }
    /**
     * 携带的参数在onRestoreInstanceState或者onCreate生命周期方法中恢复对象
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved path is taken only when the field is still empty, so a path already set is not
        // overwritten.
        if(TextUtils.isEmpty(photoPath)){
            photoPath = savedInstanceState.getString("photoPath");
        }
        Log.d(TAG,"onRestoreInstanceState");
    }

    @Override
    public int getlayoutRes() {
        return R.layout.activity_albums;
    }

    private final int hideProgressWhat=1000;
    /**
     * Hides the progress bar when it receives a message whose what equals hideProgressWhat; any
     * other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case hideProgressWhat:
                    showProgressBar(false);
                    break;
            }
        }
    };
    @Override
    protected void initView() {
        // getExtras() must not be null here; if the uid extra is missing, userId becomes 0.
        userId = getIntent().getExtras().getLong("com.nexion.uid",0);//获取用户id
        setTitle("相册", true);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));

        photoPath = StorageUtils.getStorageDir(this)
                + "/crop_image.jpg";

        outputFile = StorageUtils.getFileIn(new File(StorageUtils.getStorageDir(this)), "output_image.jpg");
        adapter = new UserAlbumAdapter(this, this, photos,userId,outputFile);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener(new UserAlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Positions 0 to 2 open for everyone. For example, a non-VIP viewer tapping
                // position 3 gets the upgrade dialog and never reaches the viewer.
                if (!StarLinkApplication.loginInfo.getUser().isVipType() && position > 2) {
                    View view = LayoutInflater.from(UserAlbumsActivity.this).inflate(R.layout.basic_diolag_view, null);
                    TextView text_title = (TextView) view.findViewById(R.id.text_title);
                    TextView text_content = (TextView) view.findViewById(R.id.text_content);
                    text_title.setText("温馨提示");
                    text_content.setText("您还不是VIP用户，暂时不能查看对方高清相片，是否升级为VIP用户？");
                    DialogUtils.showViewDialog(UserAlbumsActivity.this, view,
                            "开通", new ConfirmDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(ConfirmDialog dialog) {
                                    jumpToActivity(PayMentActivity.class);
                                    dialog.dismiss();
                                }
                            },
                            "取消", new ConfirmDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(ConfirmDialog dialog) {
                                    dialog.dismiss();
                                }
                            }
                    );
                } else {
                    Intent intent = new Intent(UserAlbumsActivity.this, UserViwPagerActivity.class);
                    // The whole list goes to the viewer together with the tapped index, so the
                    // viewer can swipe through every loaded photo.
                    intent.putExtra("com.nexion.ob", (Serializable) photos);
                    intent.putExtra("currNo", position);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        });


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Going back to page 1 makes the success callback clear the list before adding, so
                // a refresh replaces the data instead of adding to it.
                page = 1;
                loadAlbums();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // With no further page, only the footer is stopped and page keeps its value.
                if (!hasNextPage) {
                    refreshLayout.finishLoadmore();
                    return;
                }
                page++;
                loadAlbums();
            }
        });
    }

    @Override
    protected void initData() {
        loadAlbums();
    }

    private void loadAlbums() {
        // When the id is the logged-in user's own uid, the own-album request is used with a page
        // size of 15; any other id uses the by-uid request.
        if (userId == StarLinkApplication.loginInfo.getUser().getUid()){
            PhotoApi.getInstance().getPhotoList(15, page, new QueryStringBuilder.ResultCallback<AlbumPage>() {
                @Override
                public void onResult(AlbumPage albumPage, String status) {
                    if ("success".equals(status)) {
                        // Page 1 replaces the list; later pages are added after the rows already
                        // loaded.
                        if (page == 1){
                            photos.clear();
                        }
                        photos.addAll(albumPage.getList());
                        hasNextPage = albumPage.isNextPage();
                    } else if (page > 1) {
                        // A failed later page is rolled back. For example, page 3 fails, page
                        // drops to 2, and the next load-more asks for 3 again. A failed page 1
                        // stays at 1.
                        page--;
                    }

                    // Both are called on every result because the callback does not know whether a
                    // refresh or a load-more started the request.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();

                    // The whole data set is signalled as changed, also after a failure, which
                    // leaves the rows as they were.
                    adapter.notifyDataSetChanged();
                }
            });

        }else {
            PhotoApi.getInstance().getPhotosByUid(userId,page, new QueryStringBuilder.ResultCallback<AlbumPage>() {
                @Override
                public void onResult(AlbumPage albumPage, String status) {
                    if ("success".equals(status)) {
                        if (page == 1)
                            photos.clear();
                        photos.addAll(albumPage.getList());
                        hasNextPage = albumPage.isNextPage();
                    } else {
                        // The failed page is asked for again by the next load-more.
                        if (page > 1) page--;
                        // Only this branch, for another user's album, tells the user that the load
                        // failed.
                        Toast.makeText(UserAlbumsActivity.this, "获取数据失败,请重试", Toast.LENGTH_LONG).show();
                    }

                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();

                    adapter.notifyDataSetChanged();
                }
            });
        }

    }

    File tempFile = null;
    private String  photoPath;
    private File outputFile;
    private List<String> pathList = new ArrayList<>();
    private List<String> urlList = new ArrayList<>();
}
