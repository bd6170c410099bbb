/*
 * Shows community posts in a RecyclerView: each row has the poster's avatar, sex icon, name, text,
 * comment and thumb-up counts, post time and a grid of images. Tapping an image opens
 * SatinPhotoViewActivity with the whole image list and the tapped index; tapping the thumb count
 * sends a thumb-up request through CommunityApi unless the post is already liked. A successful
 * request changes the SatinPost in the shared list and calls notifyDataSetChanged, so every row
 * rebinds from the updated data. Row taps go to an optional listener.
 */
package com.lanmevik.aa.logic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.api.CommunityApi;
import com.lanmevik.aa.logic.model.common.ApiResult;
import com.lanmevik.aa.logic.model.community.SatinImage;
import com.lanmevik.aa.logic.model.community.SatinPost;
import com.lanmevik.aa.ui.community.SatinPhotoViewActivity;
import com.lanmevik.aa.utils.ImageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SatinAdapter  extends RecyclerView.Adapter{
    /**
     * Log tag for failed thumb-up responses in requestThumbUp.
     */
    private String TAG = "SatinAdapter";
    private List<String> pendingIds = new ArrayList<>();
    /**
     * The caller's list, kept by reference; bindPost and the thumb-up click read from it, and
     * requestThumbUp changes its posts in place.
     */
    private List<SatinPost> posts;
    /**
     * Created once from the constructor's context and reused for every row.
     */
    private LayoutInflater inflater;
    private Context context;
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflatePostViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPost((PostViewHolder)holder, position);
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public SatinAdapter(Context context, List<SatinPost> posts) {
        this.posts = posts;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Delegates the row's content to the holder, then attaches the row tap listener if one is set;
     * the reported position is read at click time from getLayoutPosition.
     */
    public void bindPost(final PostViewHolder holder, final int position) {
        holder.bindPost(posts.get(position), position);
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, position);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public PostViewHolder inflatePostViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        return new PostViewHolder(
                inflater.inflate(R.layout.item_post_fill_style, parent, false));
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {
        private ImageView headView;
        private ImageView sexView;
        private TextView nameView;
        private TextView contentView;
        private TextView commentCountView;
        private TextView thumbCountView;
        private TextView timeView;
        private NineGridImageView<SatinImage> imagesView;

        /**
         * One adapter per holder, set on the grid in the constructor; the grid calls
         * onDisplayImage for each image and onItemImageClick with the tapped index.
         */
        private NineGridImageViewAdapter<SatinImage> imageAdapter = new NineGridImageViewAdapter<SatinImage>(){
            @Override
            protected ImageView generateImageView(Context context) {
                return super.generateImageView(context);
            }

            @Override
            protected void onDisplayImage(Context context, ImageView imageView, SatinImage image) {
                // Each grid image loads with stain_default as its placeholder.
                ImageHelper.loadImageWithPlaceholder(context, image.getImgUrl(), imageView, R.mipmap.stain_default, R.mipmap.stain_default);
            }

            @Override
            protected void onItemImageClick(Context context, ImageView imageView, int i, List<SatinImage> list) {
                // Extras carry the full image list under com.nexion.ob and the tapped index under
                // currNo; the cast requires the list object to implement Serializable at run time.
                Intent intent = new Intent(context, SatinPhotoViewActivity.class);
                intent.putExtra("com.nexion.ob", (Serializable) list);
                intent.putExtra("currNo", i);
                context.startActivity(intent);
            }
        };

        public PostViewHolder(View view) {
            super(view);
            // Looks up every child view once and hooks the grid to imageAdapter, so bindPost only
            // fills in values.
            headView = (ImageView) view.findViewById(R.id.satin_head_img);
            sexView  = (ImageView) view.findViewById(R.id.satin_sex_img);
            nameView = (TextView) view.findViewById(R.id.satin_name);
            contentView = (TextView)view.findViewById(R.id.satin_content);
            commentCountView = (TextView)view.findViewById(R.id.comment_size);
            thumbCountView = (TextView)view.findViewById(R.id.thumb_size);
            timeView = (TextView)view.findViewById(R.id.satin_reflesh_time);
            imagesView = (NineGridImageView<SatinImage>) view.findViewById(R.id.ngl_images);
            imagesView.setAdapter(imageAdapter);
        }
        public void bindPost(final SatinPost post, final int position) {
            // Sets the grid to this post's images on every bind, so a recycled row shows the
            // current post's pictures.
            imagesView.setImagesData(post.getImgList());
            ImageHelper.loadImage(context, post.getHeadPic(), headView);

            // Only the exact string 男 selects community_boy; any other value, null included,
            // selects community_girl.
            if ("男".equals(post.getSex())) {
                sexView.setBackgroundResource(R.mipmap.community_boy);
            } else {
                sexView.setBackgroundResource(R.mipmap.community_girl);
            }
            nameView.setText(post.getUserName());
            contentView.setText(post.getContent());
            commentCountView.setText(String.valueOf(post.getCommentsNum()));
            thumbCountView.setText(String.valueOf(post.getThumbUpNum()));
            timeView.setText(post.getPosttime());
            // Both branches set color and left drawable, so a recycled row never keeps another
            // post's liked look; liked posts get thumb_text_color and select_satin_thumb.
            if (post.isThumbUp()) {
                thumbCountView.setTextColor(context.getResources().getColor(R.color.thumb_text_color));
                thumbCountView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.select_satin_thumb), null, null, null);
            } else {
                thumbCountView.setTextColor(context.getResources().getColor(R.color.content_text_color));
                thumbCountView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.default_satin_thumb), null, null, null);
            }

            // Replaced on every bind. It reads the post at the position captured when this row was
            // bound, not the layout position, and shows a toast instead of sending a request when
            // that post is already liked.
            thumbCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!posts.get(position).isThumbUp()) {
                        requestThumbUp(posts.get(position));
                    } else {
                        Toast.makeText(context, "您已经赞过", Toast.LENGTH_SHORT).show();
                    }
                }
            });



        }
    }

    //子项赞请求
    private void requestThumbUp(final SatinPost post) {
        // Sends a thumb-up for the post with the login token. On success the post is marked as
        // liked, its count goes up by one, e.g. 12 becomes 13, and the list redraws from the data.
        CommunityApi.getInstance().addThumbUp(StarLinkApplication.loginInfo.getToken(),
                post.getCommunityId(),
                new QueryStringBuilder.ResultCallback<ApiResult>() {
                    @Override
                    public void onResult(ApiResult result, String status) {
                        // The post changes only when status is "success" and result.isData() is
                        // true. A success with false data leaves it as is. Any other status logs
                        // the server message, or the status itself when the message is null.
                        if ("success".equals(status)) {
                            if (result.isData()) {
                                post.setThumbUp(true);
                                post.setThumbUpNum(post.getThumbUpNum() + 1);
                                notifyDataSetChanged();
                            }

                        } else {
                            if (result.getMessage() != null) {
                                Log.d(TAG, result.getMessage());
                            } else {
                                Log.d(TAG, "" + status);
                            }

                        }
                    }
                });
    }

}
