package com.lanmevik.aa.logic.model.mine;

/**
 * A question and the user's answer.
 */
public class Emotion {

    private String question;

    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
