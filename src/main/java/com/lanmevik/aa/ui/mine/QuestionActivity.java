/*
 * Shows a fetched list of questions and hands the chosen one to the answer screen. loadQuestions
 * fills the shared questions list from UserApi, and the inner adapter reads that same list for its
 * count and rows, so the list is changed only inside the callback, followed by
 * notifyDataSetChanged. A tap reads the tapped question's text, passes it to AnswerActivity in a
 * bundle and closes this screen.
 */
package com.lanmevik.aa.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.logic.api.UserApi;
import com.lanmevik.aa.logic.model.mine.EmotionListResult;
import com.lanmevik.aa.logic.model.mine.Question;

import java.util.ArrayList;
import java.util.List;

/** 问题列表
 */
public class QuestionActivity extends BasicActivity {

    private ListView listView;
    private QuestionAdapter adapter;
    /**
     * Owned by the activity and read directly by the adapter; it starts empty, so the list shows
     * no rows until the first successful load.
     */
    private List<Question> questions=new ArrayList<>();
    @Override
    public int getlayoutRes() {
        return R.layout.activity_question;
    }

    @Override
    protected void initView() {
        setTitle("选择一个问题",true);
        listView= (ListView) findViewById(R.id.mine_question_list);
        adapter=new QuestionAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // Relies on listView from initView; position indexes questions directly because the
        // adapter shows one row per entry, in list order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {Bundle bundle=new Bundle();
                bundle.putString("question",questions.get(position).getQuestion());
                jumpToActivity(AnswerActivity.class,bundle);
                // Finishing here takes the list off the back stack, so going back from the answer
                // screen skips it.
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        loadQuestions();
    }

    private void loadQuestions() {
        UserApi.getInstance().getQuestions(new QueryStringBuilder.ResultCallback<EmotionListResult>() {
            @Override
            public void onResult(EmotionListResult result, String status) {
                // On any other status the previous contents are kept unchanged.
                if("success".equals(status)){
                    // Clearing before adding replaces the list instead of appending, so repeated
                    // loads don't duplicate entries.
                    questions.clear();
                    questions.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class QuestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and only its text is reset below.
            if (convertView==null){
                convertView = LayoutInflater.from(QuestionActivity.this).inflate(R.layout.quest_list_item,null);
            }
            TextView questionTv=(TextView)convertView.findViewById(R.id.question_tv);
            questionTv.setText(questions.get(position).getQuestion());
            return convertView;
        }

    }
}
