/*
 * Lists community entries in a RecyclerView, each row showing an icon, the entry name as title and
 * its memo as content, and passes taps to an optional listener with the row's current layout
 * position. The list from the constructor is the one counted and read from.
 */
package com.lanmevik.aa.logic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevik.aa.R;
import com.lanmevik.aa.logic.model.community.CommunityItem;
import com.lanmevik.aa.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class CommunityAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnItemClickListener listener;
    private List<CommunityItem> items = new ArrayList<>();

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommunityViewHolder) holder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The raw list is kept without a copy; every element must be a CommunityItem for bindItem to
     * read it.
     */
    public CommunityAdapter(Context context, List items) {
        this.context  = context;
        this.items    = items;
    }

    public CommunityViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the adapter's context; attachToRoot is false because RecyclerView attaches
        // the row itself.
        return new CommunityViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_community_layou, parent, false));
    }

    public void bindItem(final CommunityViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getName());
        holder.contentView.setText(items.get(position).getMemo());
        // The icon loads without a placeholder, unlike the gift lists.
        ImageHelper.loadImage(context, items.get(position).getIcon(), holder.iconView);

        // Set only when a listener exists at bind time; the position comes from getLayoutPosition
        // at click time, so it tracks rows that moved after binding.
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
        return items.size();
    }


    class CommunityViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView titleView;
        TextView contentView;

        public CommunityViewHolder(View view) {
            super(view);
            iconView    = (ImageView) view.findViewById(R.id.community_img);
            titleView   = (TextView)  view.findViewById(R.id.community_title);
            contentView = (TextView)  view.findViewById(R.id.community_content);
        }
    }
}
