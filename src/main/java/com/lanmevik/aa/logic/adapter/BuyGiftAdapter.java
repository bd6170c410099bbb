/*
 * Lists purchasable gifts in a RecyclerView with icon, name and price, loading each icon with a
 * placeholder, and forwards row taps to an optional listener. The constructor's list is used
 * directly by both getItemCount and bindGift.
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
import com.lanmevik.aa.logic.model.album.Gift;
import com.lanmevik.aa.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class BuyGiftAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnItemClickListener listener;
    private List<Gift> gifts = new ArrayList<>();

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGift((BuyGiftViewHolder)holder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Stores the raw list as is, without a copy; its elements must be Gift, since bindGift reads
     * them through that type.
     */
    public BuyGiftAdapter(Context context, List gifts) {
        this.context  = context;
        this.gifts    = gifts;
    }

    public BuyGiftViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the adapter's context; attachToRoot stays false since RecyclerView adds
        // the row itself.
        return new BuyGiftViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_buy_gift_list, parent, false));
    }

    public void bindGift(final BuyGiftViewHolder holder, int position) {
        // Prefixing with "" turns a null name into the text null.
        holder.nameView.setText("" + gifts.get(position).getName());
        // The cast to int drops any fraction before the 金币 prefix is added, so a price of 9.9
        // would show as 金币9.
        holder.goldView.setText("金币" + (int) gifts.get(position).getPrice());
        ImageHelper.loadImageWithPlaceholder(context, gifts.get(position).getIcon(), holder.iconView, R.mipmap.online_default_img, R.mipmap.online_default_img);

        // Attached only when a listener exists at bind time; the click reads the layout position
        // then, not the index this row was bound with.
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
        return gifts.size();
    }

    class BuyGiftViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView nameView;
        TextView goldView;
        public BuyGiftViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.buy_gift_img);
            nameView = (TextView) view.findViewById(R.id.buy_gift_name);
            goldView = (TextView) view.findViewById(R.id.buy_gift_gold);
        }
    }

}
