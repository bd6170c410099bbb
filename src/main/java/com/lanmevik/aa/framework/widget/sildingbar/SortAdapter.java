/*
 * Feeds a list with SortModel rows and shows a letter header above the first row of each letter
 * group. A row's section is the character code of its sort letter's first character.
 * getPositionForSection scans for the first row whose uppercased first character matches, so
 * headers group correctly only when the list is sorted with equal letters next to each other.
 */
package com.lanmevik.aa.framework.widget.sildingbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanmevik.aa.R;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<SortModel> models = null;

    public SortAdapter(Context context, List<SortModel> list) {
        this.context = context;
        this.models = list;
    }

    /**
     * The given list is stored by reference and the attached view is told to redraw.
     */
    public void updateList(List<SortModel> list) {
        this.models = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.models.size();
    }

    public Object getItem(int position) {
        return models.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final SortModel sortModel = models.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int section = getSectionForPosition(position);

        // Rows with letters A, A, B give sections 65, 65, 66. Only rows 0 and 2 are the first
        // position of their section, so only they show the header.
        if (position == getPositionForSection(section)) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(sortModel.getSortLetter());
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }

        viewHolder.title.setText(this.models.get(position).getName());

        return convertView;
    }


    final static class ViewHolder {
        TextView catalog;
        TextView title;
    }


    public int getSectionForPosition(int position) {
        // Throws if the sort letter is empty, since charAt(0) has no character to read.
        return models.get(position).getSortLetter().charAt(0);
    }

    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortChar = models.get(i).getSortLetter().toUpperCase();
            char firstChar = sortChar.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // Reached when no row matches the section.
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
