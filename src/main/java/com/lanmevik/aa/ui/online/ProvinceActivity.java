/*
 * Lets the user pick a province or city name and returns it to the caller with result code 2.
 * Names fetched by SocialApi.listCities are turned into SortModel items whose section letter is
 * the first pinyin letter, or "#" otherwise. The items are sorted with ItemComparator and shown in
 * a ListView. The SideBar jumps to the first item of a touched letter, and the filter box narrows
 * the list by name or pinyin. cityList always holds the full sorted list, and each filter builds
 * its view from it.
 */
package com.lanmevik.aa.ui.online;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.widget.sildingbar.ClearEditText;
import com.lanmevik.aa.framework.widget.sildingbar.ItemComparator;
import com.lanmevik.aa.framework.widget.sildingbar.SideBar;
import com.lanmevik.aa.framework.widget.sildingbar.SortAdapter;
import com.lanmevik.aa.framework.widget.sildingbar.SortModel;
import com.lanmevik.aa.logic.api.SocialApi;
import com.lanmevik.aa.logic.model.common.CityListResponse;
import com.lanmevik.aa.utils.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProvinceActivity extends BasicActivity {
    private ListView listView;
    private SortAdapter adapter;//对应的适配器
    private String tag = "ProvinceActivity_";
    private PinyinUtil pinyinUtil;
    private SideBar sideBar;
    private TextView dialogText;
    /**
     * The full sorted list; filtering builds a separate list from it and sends that to the
     * adapter, except that an empty filter shows this list itself.
     */
    private List<SortModel> cityList;
    private ItemComparator pinyinComparator;
    private ClearEditText filterEdit;
    /**
     * Gathers the names from the server response; the list is rebuilt from all of them each time.
     */
    private List<String> provinceNames = new ArrayList<>();

    @Override
    public int getlayoutRes() {
        return R.layout.activity_province;
    }

    @Override
    protected void initView() {
        pinyinUtil = PinyinUtil.getInstance();
        pinyinComparator = new ItemComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        listView = (ListView) findViewById(R.id.country_lvcountry);
        filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
    }

    @Override
    protected void initListener() {

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The chosen name goes back under the "province" extra with result code 2, and the
                // activity closes.
                intent.putExtra("province", ((SortModel) adapter.getItem(position)).getName());
                setResult(2, intent);
                finish();
            }
        });

        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当filter_edit中的值发生变化时过滤结果
                filterCities(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initData() {
        setTitle("城市选择", true);

        // provinceNames is still empty here, so the adapter starts with an empty list and is
        // filled once loadProvinceList's callback arrives.
        cityList = toCityItems(provinceNames);

        Collections.sort(cityList, pinyinComparator);

        adapter = new SortAdapter(ProvinceActivity.this, cityList);
        listView.setAdapter(adapter);

        loadProvinceList();
    }

    private void loadProvinceList() {
        SocialApi.getInstance().listCities(new QueryStringBuilder.ResultCallback<CityListResponse>() {
            @Override
            public void onResult(CityListResponse response, String errno) {
                if ("success".equals(errno)) {
                    if (response != null) {

                        // Names are appended and then the whole list is rebuilt and sorted again,
                        // so a second successful load would show every name twice.
                        provinceNames.addAll(response.getData());
                        cityList = toCityItems(provinceNames);

                        Collections.sort(cityList, pinyinComparator);

                        adapter.updateList(cityList);

                    }
                } else {
                    if (response.getMessage()!=null){
                        showMiddleToast(response.getMessage());
                    }else {
                        Log.d(tag, errno + "");
                    }
                }
            }
        });
    }

    /**
     * 将省市的数据加载为SortModel
     */
    private List<SortModel> toCityItems(List<String> names) {
        List<SortModel> cities = new ArrayList<>();

        for (int i = 0; i < names.size(); i++) {
            SortModel city = new SortModel();
            city.setName(names.get(i));
            //获取拼音的首字母并变为大写
            String sortString = pinyinUtil.toPinyin(names.get(i)).substring(0, 1).toUpperCase();
            //正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                city.setSortLetter(sortString.toUpperCase());
            } else {
                city.setSortLetter("#");
            }
            cities.add(city);

        }

        return cities;
    }

    /**
     * 根据输入框中的值来过滤数据并更新
     *
     * @param filterStr 过滤的字符串
     */
    private void filterCities(String filterStr) {
        List<SortModel> mSortList = new ArrayList<>();
        // An empty filter shows the full list again, so clearing the box restores every name.
        if (TextUtils.isEmpty(filterStr)) {
            mSortList = cityList;
        } else {
            mSortList.clear();
            for (SortModel sortModel : cityList) {
                String name = sortModel.getName();
                // A name matches if it contains the typed text or if its pinyin starts with it.
                // Both tests are case-sensitive, so the result depends on the case that toPinyin
                // returns.
                if (name.indexOf(filterStr.toString()) != -1 ||
                        pinyinUtil.toPinyin(name).startsWith(filterStr.toString())) {
                    mSortList.add(sortModel);
                }
            }
        }
        // Sorting keeps items with the same letter together, which getPositionForSection needs to
        // find the first item of a section.
        Collections.sort(mSortList, pinyinComparator);
        adapter.updateList(mSortList);
    }

}
