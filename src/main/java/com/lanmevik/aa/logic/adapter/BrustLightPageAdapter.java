/*
 * Lists BrustLightItem users in a RecyclerView, one row per item, showing avatar, nick, age and
 * city, and passes row taps to an optional listener. The list given to the constructor replaces
 * the empty default and is the one read by both getItemCount and bindUser.
 */
package com.lanmevik.aa.logic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.widget.CircleImageView;
import com.lanmevik.aa.logic.model.mine.BrustLightItem;
import com.lanmevik.aa.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class BrustLightPageAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnItemClickListener listener;
    private List<BrustLightItem> users = new ArrayList<>();

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((UserViewHolder)holder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The raw List is stored as is, without a copy; its elements must be BrustLightItem, since
     * bindUser reads them through that type.
     */
    public BrustLightPageAdapter(Context context, List users) {
        this.context  = context;
        this.users    = users;
    }

    public UserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context; attachToRoot is false because RecyclerView attaches
        // the row itself.
        return new UserViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_brustlight_layou, parent, false));
    }

    public void bindUser(final UserViewHolder holder, int position) {
        // Concatenating with "" turns a null nick or city into the text null rather than passing
        // null to setText; the age gets the 岁 suffix, e.g. 25 shows as 25岁.
        holder.nameView.setText("" + users.get(position).getNick());
        holder.ageView.setText(users.get(position).getAge() + "岁");
        holder.cityView.setText("" + users.get(position).getCity());
        ImageHelper.loadImage(context, users.get(position).getHeadPic(), holder.avatarView);

        // Set only when a listener exists at bind time; the tap reports the holder's layout
        // position at click time, so shifted rows report their current index.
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

    class UserViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        TextView ageView;
        TextView cityView;

        public UserViewHolder(View view) {
            super(view);
            avatarView = (CircleImageView) view.findViewById(R.id.brustlight_page_img);
            nameView = (TextView) view.findViewById(R.id.brustlight_page_name);
            ageView = (TextView) view.findViewById(R.id.brustlight_page_age);
            cityView = (TextView) view.findViewById(R.id.brustlight_page_city);
        }
    }
}
