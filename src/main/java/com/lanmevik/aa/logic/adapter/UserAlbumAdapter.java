/*
 * Shows a user's album photos in a RecyclerView. Every photo from the fourth one onward is blurred
 * when the logged-in user is not VIP. onCreateViewHolder and onBindViewHolder only forward to
 * createItemViewHolder and bindItemView, which inflate the cell and load its image through
 * ImageHelper. Click and long-click handlers are attached only if a listener was set before the
 * cell is bound. They report the holder's layout position at click time rather than the index
 * captured at bind time.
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

public class UserAlbumAdapter extends RecyclerView.Adapter {

	private Context context;
	/**
	 * The list is kept as given, so getItemCount and bindItemView always read its current
	 * contents.
	 */
	private final List<AlbumPhoto> albums;
	private long userId;
	private Activity activity;
	private File albumDir;

	public UserAlbumAdapter(Activity activity, Context context, List<AlbumPhoto> albums, long userId, File albumDir) {
		this.context = context;
		this.albums = albums;
		this.userId = userId;
		this.albumDir = albumDir;
		this.activity = activity;
	}

	public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_albums, parent, false);
		return new ItemViewHolder(view);
	}

	public void bindItemView(final ItemViewHolder holder, final int position) {
		// 非VIP用户第三张之后的照片做模糊处理
		if (position > 2 && !StarLinkApplication.loginInfo.getUser().isVipType()) {
			// Positions start at zero, so for a non-VIP user positions 0, 1 and 2 load normally
			// and position 3, the fourth photo, is blurred. StarLinkApplication.loginInfo and its
			// user must be set whenever a cell is bound.
			ImageHelper.loadBlurImage(context, albums.get(position).getImgUrl(), holder.photoImage, R.mipmap.online_default_img, R.mipmap.online_default_img);
		} else {
			ImageHelper.loadImageWithPlaceholder(context, albums.get(position).getImgUrl(), holder.photoImage, R.mipmap.online_default_img, R.mipmap.online_default_img);
		}

		// A listener set after cells are bound reaches those cells only when they are bound again.
		if (itemClickListener != null) {
			// 长按事件
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Reading getLayoutPosition on each click keeps the reported index current
					// after items shift, whereas the final position parameter stays at its
					// bind-time value.
					int pos = holder.getLayoutPosition();
					itemClickListener.onItemLongClick(holder.itemView, pos);
					//返回true 表示消耗了事件 事件不会继续传递
					return true;
				}
			});

			// 单击事件
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = holder.getLayoutPosition();
					itemClickListener.onItemClick(holder.itemView, pos);
				}
			});
		}

	}

	@Override
	public int getItemCount() {
		return albums.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The cast holds because onCreateViewHolder only ever creates ItemViewHolder instances.
		bindItemView(((ItemViewHolder) holder), position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	/**
	 * 自定义的ViewHolder，持有每个Item的的所有界面元素
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder {
		public final View rootView;
		public ImageView photoImage;


		public ItemViewHolder(View view) {
			super(view);
			rootView = view;//这个view其实是LayoutInflater.inflate(R.layout.list_item_albums, parent, false);
			photoImage = (ImageView) rootView.findViewById(R.id.photo_iv);
		}
	}

	/**
	 * Stays null until setOnItemClickListener is called, and bindItemView reads it on each bind.
	 */
	private UserAlbumAdapter.OnItemClickListener itemClickListener;


	public void setOnItemClickListener(UserAlbumAdapter.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Both callbacks receive the cell's itemView and its layout position at the moment of the
	 * gesture.
	 */
	public interface OnItemClickListener {
		void onItemLongClick(View view, int position);

		void onItemClick(View view, int position);
	}


}
