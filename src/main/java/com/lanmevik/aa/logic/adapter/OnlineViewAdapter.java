/*
 * Lists online users in a RecyclerView, each row showing avatar, nick, last-online value and a VIP
 * badge, and forwards taps to an optional listener. bindUser also resizes each row from the screen
 * height on every bind: positions 0 and 2 get a taller row than the rest. The user list passed in
 * is used directly for the count and for each bind.
 */
package com.lanmevik.aa.logic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevik.aa.R;
import com.lanmevik.aa.logic.model.album.OnlineUser;
import com.lanmevik.aa.utils.DisplayUtils;
import com.lanmevik.aa.utils.ImageHelper;

import java.util.List;

public class OnlineViewAdapter extends RecyclerView.Adapter{

    private Context            context;
    private OnItemClickListener listener;
    private List<OnlineUser> users;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public OnlineViewAdapter(Context context, List<OnlineUser> users) {
        this.context    = context;
        this.users      = users;

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((OnlineViewAdapter.OnlineUserViewHolder)holder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    public OnlineUserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new OnlineUserViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_latest_stories, parent, false));
    }

    public void bindUser(final OnlineUserViewHolder holder, int position) {

        int screenHeight = DisplayUtils.getScreenHeight(context);
        // With a 1920-pixel screen, positions 0 and 2 get (int)(1920 × 0.35) = 672 px and every
        // other position (int)(1920 × 0.27) = 518 px, since 518.4 is truncated. Both branches set
        // the height, so a recycled row never keeps the other size.
        if (position == 0 || position == 2) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.height = (int) (screenHeight * 0.35);
            holder.itemView.setLayoutParams(lp);
            // Logs the uid under the listmessage tag on every bind.
            Log.d("listmessage", String.valueOf(users.get(position).getUid()));
        } else {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.height = (int) (screenHeight * 0.27);
            holder.itemView.setLayoutParams(lp);
            Log.d("listmessage", String.valueOf(users.get(position).getUid()));
        }
        holder.nameView.setText(String.valueOf(users.get(position).getNick()));
        // The last-online value is shown exactly as String.valueOf renders it, with no formatting.
        holder.dateView.setText(String.valueOf(users.get(position).getLastOnlineTime()));
        ImageHelper.loadImage(context, users.get(position).getHeadPic(),holder.avatarView);
        Log.d("headPic", users.get(position).getHeadPic());
        // Both branches set visibility, so a recycled row from a VIP user does not keep the badge;
        // GONE also frees the badge's space.
        if (users.get(position).isVipType()) {
            holder.vipView.setVisibility(View.VISIBLE);
        } else {
            holder.vipView.setVisibility(View.GONE);
        }

        // Attached only when a listener exists at bind time; the reported position is read at
        // click time via getLayoutPosition.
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
        return users.size();
    }

    class OnlineUserViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        ImageView vipView;
        TextView nameView;
        TextView dateView;

        public OnlineUserViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.online_head_img);
            vipView  = (ImageView) view.findViewById(R.id.online_vip);
            nameView = (TextView) view.findViewById(R.id.online_name_tv);
            dateView = (TextView) view.findViewById(R.id.online_date_tv);

        }
    }
}
