package com.lanmevik.aa.utils;

import android.content.Context;

import com.lanmevik.aa.framework.widget.settingview.SettingView;
import com.lanmevik.aa.logic.model.sysparam.NamedItem;

import java.util.List;

public class SettingUtils {

    public static String[] getNames(List<NamedItem> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getName();
        }
        return names;
    }

    /**
     * Adds one row per title, in order, so a row's index is its click position and its
     * setItemValue index. Every caller passes null for values; the rows start empty.
     */
    public static void setupSettingItems(Context context, String[] titles, String[] values, SettingView settingView) {
        for (int i = 0; i < titles.length; i++) {
            settingView.addItem(titles[i]);
        }
    }
}
