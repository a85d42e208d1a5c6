package com.ixravel.rocketvpn.entities;

/**
 * One FAQ entry: a question and its answer, both already resolved to text.
 */
public class FaqQuestion {

    private String question;

    private String answer;

    public FaqQuestion(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
