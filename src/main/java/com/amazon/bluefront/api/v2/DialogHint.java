package com.amazon.bluefront.api.v2;

/**
 * The dialog state and act a recognition request is made in.
 */
public class DialogHint {
    private String mState;
    private String mAct;

    DialogHint() {
    }

    public DialogHint(final String state, final String act) {
        mState = state;
        mAct = act;
    }

    public String getState() {
        return mState;
    }

    public String getAct() {
        return mAct;
    }

    void setState(final String state) {
        mState = state;
    }

    void setAct(final String act) {
        mAct = act;
    }
}
