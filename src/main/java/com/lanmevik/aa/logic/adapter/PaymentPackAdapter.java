/*
 * Fills one list row per recharge pack. Each row loads the pack's icon through ImageHelper and
 * shows its name, description and price. The pack list from the constructor is kept as given, so
 * getCount reports its current size. Each getView call builds a new row for the requested position
 * and reads that pack's fields from the list.
 */
package com.lanmevik.aa.logic.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevik.aa.R;
import com.lanmevik.aa.logic.model.payment.PackItem;
import com.lanmevik.aa.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付充值包适配器
 */
public class PaymentPackAdapter extends BaseAdapter {
    private List<PackItem> items = new ArrayList<PackItem>();
    private Context context;

    public PaymentPackAdapter(Context context, List packs){
        // The argument replaces the field's initial empty list and must not be null, since
        // getCount and getView read from it.
        this.items = packs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_payment_pack,null);

        ImageView imageView  = (ImageView) view.findViewById(R.id.imageView);
        TextView nameTv = (TextView) view.findViewById(R.id.gold_name);
        TextView sendQuality = (TextView) view.findViewById(R.id.gold_sendQuality);
        TextView price = (TextView) view.findViewById(R.id.gold_price);

        // ImageHelper receives the context, the pack's icon value and the row's ImageView, and
        // loads the image into that view.
        ImageHelper.loadImage(context, items.get(position).getIcon(), imageView);
        nameTv.setText(items.get(position).getName());
        sendQuality.setText(items.get(position).getDescription());
        // setFlags replaces the description paint's flag set with the strike-through flag alone,
        // so the description is drawn with a line through it.
        sendQuality.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        price.setText(items.get(position).getPrice());
        return view;
    }
}
