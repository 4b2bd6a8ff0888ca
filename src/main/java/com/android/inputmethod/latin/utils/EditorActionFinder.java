package com.android.inputmethod.latin.utils;

import android.view.inputmethod.EditorInfo;

/**
 * The action of an editor's Enter key.
 */
public final class EditorActionFinder {
    private EditorActionFinder() {
    }

    public static int findEditorAction(EditorInfo editorInfo) {
        return InputTypeUtils.getImeOptionsActionId(editorInfo);
    }
}
