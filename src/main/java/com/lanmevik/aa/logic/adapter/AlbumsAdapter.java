/*
 * Shows a user's album photos as a RecyclerView list and, when that user is the logged-in user,
 * one trailing slot for adding a photo. getItemCount and bindItem both compare the stored user id
 * with the logged-in uid, so that slot sits at index albums.size() and exists only for the owner.
 * Every row uses the same item layout. bindItem either loads the photo URL with a placeholder or
 * shows the add icon, then routes taps and long presses to the optional listener with the row's
 * current layout position.
 */
package com.lanmevik.aa.logic.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.logic.model.album.AlbumPhoto;
import com.lanmevik.aa.utils.ImageHelper;

import java.io.File;
import java.util.List;

public class AlbumsAdapter extends RecyclerView.Adapter{
    private Context context;
    private Activity activity;
    /**
     * Kept by reference, not copied, so the caller's later changes to the list show once the
     * adapter is notified; both the count and each bind size against it.
     */
    private final List<AlbumPhoto> albums;
    private File photoDir;
    /**
     * Owner of the album, matched against the logged-in uid on every count and bind, so the add
     * slot appears or vanishes with the login state.
     */
    private long userId;
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public AlbumsAdapter(Activity activity,Context context, List<AlbumPhoto> albumPhotos, long userId, File photoDir) {
        this.context = context;
        this.albums = albumPhotos;
        this.userId = userId;
        this.photoDir = photoDir;
        this.activity = activity;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public ItemViewHolder inflateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // passed only so the right layout params are built.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_albums, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * With three photos, positions 0 to 2 load photos and position 3 is the add slot, which exists
     * only when getItemCount counted it.
     */
    public void bindItem(final ItemViewHolder holder, int position) {
        // A recycled holder may have been the other kind: a photo drops the add icon, the add
        // slot drops the photo shown or still loading.
        if (albums.size() != position) {
            holder.photoView.setBackgroundResource(0);
            ImageHelper.loadImageWithPlaceholder(context, albums.get(position).getImgUrl(), holder.photoView, R.mipmap.online_default_img, R.mipmap.online_default_img);
        } else if (userId == StarLinkApplication.loginInfo.getUser()
                .getUid()) {
            ImageHelper.loadImage(context, null, holder.photoView);
            holder.photoView.setBackgroundResource(R.mipmap.ic_online_photo_add);
        }

        // Listeners are attached only if one was set before this bind; a listener set later takes
        // effect when rows are bound again.
        if (listener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Read at click time, not captured at bind, so a moved row reports where it is
                    // now; for the owner this can equal albums.size(), the add slot.
                    int position = holder.getLayoutPosition();
                    listener.onItemLongClick(holder.itemView, position);
                    // Consumed, so the click listener does not also fire on release.
                    return true;
                }
            });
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
        // the album owner gets one extra slot for adding a photo
        if ( userId == StarLinkApplication.loginInfo.getUser()
                .getUid()) {
            return albums.size() + 1;
        } else {
            return albums.size();
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public ImageView photoView;
        public ItemViewHolder(View view) {
            super(view);
            rootView = view;
            photoView = (ImageView)rootView.findViewById(R.id.photo_iv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
