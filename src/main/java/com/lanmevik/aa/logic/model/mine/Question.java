package com.lanmevik.aa.logic.model.mine;

/**
 * A question from the catalog.
 */
public class Question {

    private String question;

    public String getQuestion() {
        return question;
    }
}
