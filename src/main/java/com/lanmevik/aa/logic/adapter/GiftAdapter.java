/*
 * Lists gifts in a RecyclerView with icon, name, count and price, loading each icon with a
 * placeholder. The list from the constructor backs both the count and each bind. A tap is
 * forwarded only when the listener field is non-null at bind time.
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

public class GiftAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnItemClickListener listener;
    private List<Gift> gifts = new ArrayList<>();


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGift((GiftItemViewHolder)holder, position);
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The raw list is stored without a copy; its elements must be Gift, since bindGift reads them
     * through that type.
     */
    public GiftAdapter(Context context, List gifts) {
        this.context  = context;
        this.gifts    = gifts;
    }

    public GiftItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the adapter's context; attachToRoot is false because RecyclerView adds the
        // row.
        return new GiftItemViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_gift_list, parent, false));
    }

    public void bindGift(final GiftItemViewHolder holder, int position) {
        // Prefixing with "" turns a null name into the text null.
        holder.nameView.setText("" + gifts.get(position).getName());
        // The count from getQuality gets the 个 suffix, e.g. 3 shows as 3个; the price below is
        // appended without a cast, so unlike BuyGiftAdapter a fractional price keeps its fraction,
        // e.g. 9.9金币.
        holder.countView.setText(gifts.get(position).getQuality() + "个");
        holder.priceView.setText(gifts.get(position).getPrice() + "金币");
        ImageHelper.loadImageWithPlaceholder(context, gifts.get(position).getIcon(), holder.iconView, R.mipmap.online_default_img, R.mipmap.online_default_img);
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time, so a row that moved since binding reports its current
                    // index.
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

    class GiftItemViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView nameView;
        TextView countView;
        TextView priceView;
        public GiftItemViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.gift_img);
            nameView = (TextView) view.findViewById(R.id.gift_name);
            countView = (TextView) view.findViewById(R.id.gift_count);
            priceView = (TextView) view.findViewById(R.id.gift_price);
        }
    }
}
