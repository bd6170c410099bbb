/*
 * Lets the user write an answer to a question passed in the intent and sends it, either updating
 * an earlier answer or adding a new one. initData fills the question and any earlier answer from
 * the extras. The send button calls updateEmotion when that earlier answer is non-empty and
 * addEmotion otherwise. A text watcher keeps a length counter beside the input. Either call closes
 * the screen on success and toasts the server message on failure.
 */
package com.lanmevik.aa.ui.mine;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevik.aa.R;
import com.lanmevik.aa.framework.base.BasicActivity;
import com.lanmevik.aa.framework.base.QueryStringBuilder;
import com.lanmevik.aa.logic.api.UserApi;
import com.lanmevik.aa.logic.model.common.ApiResult2;

public class AnswerActivity extends BasicActivity {

    private EditText etContent;
    private TextView tvNum;
    /**
     * Used only in the counter text; for example, 37 typed characters display 37/100.
     */
    private int maxLength = 100;
    private Button sendButton;
    private TextView questionTv;
    private String question;
    private String answer = null;

    @Override
    public int getlayoutRes() {
        return R.layout.activity_answer;
    }

    @Override
    protected void initView() {
        setTitle("选择一个问题", true);
        etContent = (EditText) findViewById(R.id.et_content);
        tvNum = (TextView) findViewById(R.id.tv_num);
        sendButton = (Button) findViewById(R.id.answer_send);
        questionTv = (TextView) findViewById(R.id.answer_question_tv);
    }

    @Override
    protected void initListener() {
        etContent.addTextChangedListener(createTextWatcher());
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String answerContent = etContent.getText().toString();
                // The choice rests on the answer that came with the intent, not on what is typed
                // now.
                if (!TextUtils.isEmpty(answer)){
                    updateAnswer(question, answerContent);
                }else {
                    addAnswer(question, answerContent);
                }
            }
        });
    }

    @Override
    protected void initData() {
        question = this.getIntent().getExtras().getString("question");
        // Defaults to null, so a missing key means a new answer.
        answer = this.getIntent().getExtras().getString("answer"
                , null);
        questionTv.setText(question);
        if (!TextUtils.isEmpty(answer)){
            etContent.setText(answer);
        }
    }

    private TextWatcher createTextWatcher() {

        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the whole current text, not only the changed part.
                int number = s.length();
                tvNum.setText(number + "/" + maxLength);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    private void addAnswer(String question, String answer) {
        UserApi.getInstance().addEmotion(question, answer, new QueryStringBuilder.ResultCallback<ApiResult2>() {
            @Override
            public void onResult(ApiResult2 apiResult, String errDesc) {
                // On failure, the message comes from apiResult.
                if ("success".equals(errDesc)) {
                    showMiddleToast("添加成功");
                    finish();
                } else {
                    Toast.makeText(AnswerActivity.this, apiResult.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Same flow as addAnswer but through updateEmotion.
     */
    private void updateAnswer(String question, String answer) {
        UserApi.getInstance().updateEmotion(question, answer, new QueryStringBuilder.ResultCallback<ApiResult2>() {
            @Override
            public void onResult(ApiResult2 apiResult, String errDesc) {
                if ("success".equals(errDesc)) {
                    showMiddleToast("添加成功");
                    finish();
                } else {
                    Toast.makeText(AnswerActivity.this, apiResult.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


}
