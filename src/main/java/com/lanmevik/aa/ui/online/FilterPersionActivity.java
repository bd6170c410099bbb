/*
 * Collects people-search filters (sex, an age range and a city) and hands them back to the caller
 * as a SearchCondition. The three sex labels work as a single-choice group: each click listener
 * restyles all three views and writes the shared sex field. Age comes from a two-column picker
 * built when the first setting row is tapped, and city comes back from ProvinceActivity through
 * startActivityForResult and onActivityResult. The filter button packs the current field values
 * into a SearchCondition under the "userSearch" extra, sets RESULT_OK and finishes.
 */
package com.lanmevik.aa.ui.online;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.widget.settingview.SettingView;
import com.lanmevik.aa.logic.model.mine.OptionItem;
import com.lanmevik.aa.logic.model.album.SearchCondition;
import com.lanmevik.aa.utils.SettingUtils;

import java.util.ArrayList;

public class FilterPersionActivity extends BasicActivity {

    private SettingView settingView;

    private TextView girlTextView;
    private TextView boyTextView;
    private TextView allTextView;

    private Button filterButton;

    /**
     * An empty string means no sex filter; the "all" label sets it back to empty.
     */
    private String sex = "";
    /**
     * startAge and endAge stay 0 until the age picker reports a choice, so a condition built
     * before that carries 0 for both while the row still shows the unlimited placeholder.
     */
    private int startAge ;
    private int endAge ;
    /**
     * Stays empty until ProvinceActivity returns a province.
     */
    private String city = "";
    private String reservedText1 = "";
    private String reservedText2 = "";
    private String reservedText3 = "";
    private String reservedText4 = "";
    private String reservedText5 = "";
    private String reservedText6 = "";
    private String reservedText7 = "";

    @Override
    public int getlayoutRes() {
        return R.layout.activity_filter;
    }

    @Override
    protected void initView() {
        settingView = findViewById(R.id.filter_setting_view);

        girlTextView = findViewById(R.id.filter_tv_girl);
        boyTextView = findViewById(R.id.filter_tv_boy);
        allTextView = findViewById(R.id.filter_tv_all);

        filterButton = findViewById(R.id.filter_btn);
    }

    @Override
    protected void initListener() {
        // Selecting girl gives it the selected icon, background and text color and returns boy and
        // all to the default look, so only one label ever appears selected.
        girlTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                girlTextView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.filter_select_girl), null, null, null);
                girlTextView.setBackgroundResource(R.drawable.filter_girl_s);
                girlTextView.setTextColor(getResources().getColor(R.color.filter_tv_girl_color));

                boyTextView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.filter_default_boy), null, null, null);
                // A background color of 0 is fully transparent, which clears any selected
                // background these labels had.
                allTextView.setBackgroundColor(0);
                boyTextView.setBackgroundColor(0);

                boyTextView.setTextColor(getResources().getColor(R.color.filter_tv_default_color));
                allTextView.setTextColor(getResources().getColor(R.color.filter_tv_default_color));

                // Stores the girl label as the sex value that goes into the condition.
                sex = "女";
            }
        });
        boyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boyTextView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.filter_select_boy), null, null, null);
                boyTextView.setBackgroundResource(R.drawable.filter_boy_s);
                boyTextView.setTextColor(getResources().getColor(R.color.filter_tv_boy_color));

                girlTextView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.filter_default_girl), null, null, null);
                girlTextView.setBackgroundColor(0);
                allTextView.setBackgroundColor(0);
                girlTextView.setTextColor(getResources().getColor(R.color.filter_tv_default_color));
                allTextView.setTextColor(getResources().getColor(R.color.filter_tv_default_color));

                // Stores the boy label as the sex value.
                sex = "男";
            }
        });
        allTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // "All" has no icon of its own, so only the other two icons are reset to their
                // defaults.
                allTextView.setBackgroundResource(R.drawable.filter_all_s);
                allTextView.setTextColor(getResources().getColor(R.color.filter_tv_all_color));

                girlTextView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.filter_default_girl), null, null, null);
                boyTextView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.mipmap.filter_default_boy), null, null, null);
                boyTextView.setBackgroundColor(0);
                girlTextView.setBackgroundColor(0);
                girlTextView.setTextColor(getResources().getColor(R.color.filter_tv_default_color));
                boyTextView.setTextColor(getResources().getColor(R.color.filter_tv_default_color));

                sex = "";
            }
        });
        settingView.setOnSettingViewItemClickListener(new SettingView.ItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // The lists are rebuilt on each tap and are final so the select listener below can
                // index into them.
                final ArrayList<OptionItem> labels = new ArrayList<>();
                final ArrayList<ArrayList<String>> subLabels = new ArrayList<>();
                labels.clear();
                subLabels.clear();
                switch (position) {
                    case 0://年龄
                        OptionsPickerView agePicker = new OptionsPickerView(FilterPersionActivity.this);
                        // Start ages run 18 to 59 (42 entries), and for start age i the second
                        // column holds i to 59, so the end age can never be below the start. For
                        // example, 18 gets 42 end entries and 59 gets only "59".
                        for (int i = 18; i < 60; i++) {
                            // The item's name carries the age text that the listener later parses
                            // back into an int.
                            labels.add(new OptionItem(i, String.valueOf(i), String.valueOf(i), ""));
                            ArrayList<String> endAgeLabels = new ArrayList<>();
                            for (int j = i; j < 60; j++) {
                                endAgeLabels.add(String.valueOf(j));
                            }
                            subLabels.add(endAgeLabels);
                        }
                        // Passing null as the third level leaves the picker with two columns.
                        agePicker.setPicker(labels, subLabels, null, true);
                        agePicker.setTitle("年龄");
                        agePicker.setCyclic(false, false, true);


                        // 设置选中项监听
                        agePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int option1, int option2, int options3) {
                                // option1 indexes the start list, and option2 indexes within that
                                // start's own end list. For example, option1=2 and option2=3 pick
                                // start "20" and end "23" (that list begins at 20), showing "20岁 -
                                // 23岁" and storing 20 and 23.
                                String result = labels.get(option1).getName() + "岁" + " - " + subLabels.get(option1).get(option2) + "岁";
                                startAge = Integer.parseInt(labels.get(option1).getName());
                                endAge = Integer.parseInt(subLabels.get(option1).get(option2));
                                settingView.setItemValue(result, position);
                            }
                        });
                        agePicker.show();

                        break;
                    case 1://城市
                        Intent toProvince = new Intent(FilterPersionActivity.this, ProvinceActivity.class);
                        // Request code 1 is the one onActivityResult matches to fill in the city.
                        startActivityForResult(toProvince, 1);
                        break;
                    default:
                        break;
                }
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built from whatever the fields hold, so unchosen filters go out as empty strings
                // and zero ages.
                SearchCondition condition = new SearchCondition();
                condition.setSex(sex);
                condition.setStartAge(startAge);
                condition.setEndAge(endAge);
                condition.setCity(city);

                Intent intent = new Intent(FilterPersionActivity.this, OnlineFragment.class);
                // putExtra only accepts a SearchCondition here because it is Serializable or
                // Parcelable; the caller reads it back under this key.
                intent.putExtra("userSearch", condition);
                // 设置返回数据
                setResult(RESULT_OK, intent);
                // 关闭Activity
                finish();

            }
        });
    }

    @Override
    protected void initData() {
        setTitle("筛选", true);
        // The array order fixes the row positions: 0 is age and 1 is city. The switch in
        // onItemClick and the index 1 in onActivityResult depend on this order.
        String[] items = {"年龄", "城市"};
        SettingUtils.setupSettingItems(FilterPersionActivity.this, items, null, settingView);
        for (int i = 0; i < items.length; i++) {
            switch (i) {
                case 0:
                    // Rows start with unlimited placeholders that match the empty and zero
                    // defaults of the fields.
                    settingView.setItemValue("不限 - 不限", i);
                    break;
                case 1:
                    settingView.setItemValue("不限", i);
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 for request code 1 changes the city; any other result, such as a
        // cancel, leaves city and the row as they were.
        switch (resultCode) {
            case 2:
                switch (requestCode) {
                    case 1:
                        // The returned province name gets the city suffix appended, so a returned
                        // "X" becomes "X市", both stored and shown.
                        city = data.getStringExtra("province") + "市";
                        settingView.setItemValue(city, 1);//“城市”设置项
                        break;

                    default:
                        break;
                }
            default:
                break;
        }
    }

}
