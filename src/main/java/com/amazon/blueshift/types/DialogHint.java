package com.amazon.blueshift.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Represents a dialog hint. Contains named dialog state and named dialog act.
 */
public final class DialogHint {

    /**
     * Key for dialog state.
     */
    public static final String STATE_KEY = "DialogState";

    /**
     * Key for dialog act.
     */
    public static final String ACT_KEY = "DialogAct";

    /**
     * DialogHint does not override equals or hashCode, so two hints with the same state and act
     * compare by identity.
     */
    private final String mDialogState;
    private final String mDialogAct;

    /**
     * State and act must both be non-empty. State comes first, in the same order toString prints
     * them.
     */
    public DialogHint(final String state, final String act) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(state),
                "Dialog state cannot be null or empty.");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(act),
                "Dialog action cannot be null or empty.");

        mDialogState = state;
        mDialogAct = act;
    }

    /**
     * Get named dialog act.
     *
     * @return named dialog act.
     */
    public String getAct() {
        return mDialogAct;
    }

    /**
     * Get named dialog state.
     *
     * @return named dialog state.
     */
    public String getState() {
        return mDialogState;
    }

    @Override
    public String toString() {
        final ToStringHelper toStringBuilder = MoreObjects.toStringHelper(this);

        toStringBuilder.add(DialogHint.STATE_KEY, mDialogState);
        toStringBuilder.add(DialogHint.ACT_KEY, mDialogAct);
        return toStringBuilder.toString();
    }
}
