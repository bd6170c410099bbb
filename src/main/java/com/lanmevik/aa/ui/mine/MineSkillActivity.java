/*
 * Lets the user pick skills in a multiselect screen whose labels come from
 * MineDataActivity.userSkill, then saves the chosen names as the user's skill field, joined by
 * slashes. getSelectString supplies the labels. saveSelectData maps the flow layout's selected
 * positions back to those labels, so the positions index skillNames directly.
 */
package com.lanmevik.aa.ui.mine;

import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.framework.widget.flowlayout.BasicMultiselectActivity;
import com.lanmevik.aa.logic.api.UserApi;
import com.lanmevik.aa.logic.model.common.ApiResult2;
import com.lanmevik.aa.logic.model.sysparam.NamedItem;
import com.lanmevik.aa.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MineSkillActivity extends BasicMultiselectActivity {


    /**
     * Labels in display order, added by getSelectString. saveSelectData looks them up by selected
     * position.
     */
    private List<String> skillNames = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        setTitle("我的技能",true);
    }

    @Override
    public List<String> getSelectString() {
        List<NamedItem> itemList = MineDataActivity.userSkill;
        if (itemList != null && !itemList.isEmpty()) {
            for (NamedItem item : itemList)
                skillNames.add(item.getName());
        }
        return skillNames;
    }

    @Override
    public void saveSelectData() {
        // Example: selecting positions 0 and 2 of [a, b, c] builds "a/c/", and the substring then
        // cuts off the final slash to leave "a/c". With nothing selected, val stays empty and an
        // empty skill value is sent.
        String val ="";
        for(Integer id : mFlowLayout.getSelectedList()) {
            val += skillNames.get(id)+"/" ;
        }
        if(!StringUtils.isEmpty(val)){
            val = val.substring(0,val.length()-1);
        }
        UserApi.getInstance().updateUserField("skill", val, new QueryStringBuilder.ResultCallback<ApiResult2>() {
            @Override
            public void onResult(ApiResult2 data, String errorInfo) {
                // The screen closes only on success. Any other result leaves it open and tells
                // why.
                if ("success".equals(errorInfo)){
                    showMiddleToast("修改成功");
                    MineSkillActivity.this.finish();
                } else {
                    showMiddleToast(data.getMessage() != null ? data.getMessage() : "网络开小差了，请检查网络设置!");
                }
            }
        });
    }


}
