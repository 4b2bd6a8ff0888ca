/*
 * Holds one answer string that getAnswer returns as set; it is null after the no-argument
 * constructor.
 */
package com.amazon.redstone.magicwrite;

public class AnswerItem {
    private String response;

    public AnswerItem() {
    }

    public AnswerItem(String response) {
        this.response = response;
    }

    public String getAnswer() {
        return response;
    }

    public void setAnswer(String question) {
        this.response = question;
    }
}
