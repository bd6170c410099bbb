/*
 * Binds a list of Emotion entries to an Android list view so that each row shows one entry's
 * question and its answer. The list given to the constructor is kept as it is, so getCount follows
 * that list's current size.
 */
package com.lanmevik.aa.logic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevik.aa.R;
import com.lanmevik.aa.logic.model.mine.Emotion;

import java.util.ArrayList;
import java.util.List;

public class EmotionAdapter extends BaseAdapter {
    /**
     * The empty list set here is replaced by the constructor's argument, which must not be null
     * because getCount calls size on it.
     */
    private List<Emotion> items = new ArrayList<Emotion>();
    private Context context;

    public EmotionAdapter(Context context, List emotions){
        this.items = emotions;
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
        // Each call inflates a new row from the layout and fills it for the requested position.
        View view = LayoutInflater.from(context).inflate(R.layout.item_online_persion_emotion,null);

        TextView emotion_que_tv = (TextView)view.findViewById(R.id.emotion_que_tv);
        TextView emotion_ans_tv = (TextView)view.findViewById(R.id.emotion_ans_tv);

        // position indexes straight into items, so it must be below getCount().
        emotion_que_tv.setText(items.get(position).getQuestion());
        emotion_ans_tv.setText(items.get(position).getAnswer());
        return view;
    }
}
