package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.settings.SpacingAndPunctuations;
import com.android.inputmethod.latin.utils.ScriptUtils;
import com.android.inputmethod.latin.utils.TextRange;

/**
 * The connection to the current editor, with what the engines need to reason about it without
 * asking the editor each time: the expected selection and the composing text. The engine uses
 * it under two sets of names; the single-letter ones hand on to the named ones. Every call does
 * nothing (or answers empty) while no editor is connected.
 */
public final class RichInputConnection {
    private static final int LOOK_BEHIND = 1024;

    private final InputMethodService mService;
    private InputConnection mIc;
    private int mBatchNesting;
    private int mExpectedSelStart = -1;
    private int mExpectedSelEnd = -1;
    private final StringBuilder mComposingText = new StringBuilder();

    public RichInputConnection(InputMethodService service) {
        mService = service;
    }

    private InputConnection ic() {
        if (mIc == null) {
            mIc = mService.getCurrentInputConnection();
        }
        return mIc;
    }

    /** A new field: takes the service's current connection. */
    public void beginSession() {
        mIc = mService.getCurrentInputConnection();
        mBatchNesting = 0;
        mComposingText.setLength(0);
    }

    public void beginBatchEdit() {
        if (++mBatchNesting == 1) {
            mIc = mService.getCurrentInputConnection();
            if (mIc != null) {
                mIc.beginBatchEdit();
            }
        }
    }

    public void endBatchEdit() {
        if (mBatchNesting <= 0) {
            return;
        }
        if (--mBatchNesting == 0 && ic() != null) {
            mIc.endBatchEdit();
        }
    }

    public boolean isComposing() {
        return mComposingText.length() > 0;
    }

    public void finishComposingText() {
        mComposingText.setLength(0);
        if (ic() != null) {
            mIc.finishComposingText();
        }
    }

    public void commitText(CharSequence text, int newCursorPosition) {
        final int start = mExpectedSelStart < 0 ? -1 : mExpectedSelStart - mComposingText.length();
        mComposingText.setLength(0);
        if (start >= 0) {
            mExpectedSelStart = start + text.length();
            mExpectedSelEnd = mExpectedSelStart;
        }
        if (ic() != null) {
            mIc.commitText(text, newCursorPosition);
        }
    }

    public void setComposingText(CharSequence text, int newCursorPosition) {
        if (mExpectedSelStart >= 0) {
            mExpectedSelStart += text.length() - mComposingText.length();
            mExpectedSelEnd = mExpectedSelStart;
        }
        mComposingText.setLength(0);
        mComposingText.append(text);
        if (ic() != null) {
            mIc.setComposingText(text, newCursorPosition);
        }
    }

    public void performEditorAction(int actionId) {
        if (ic() != null) {
            mIc.performEditorAction(actionId);
        }
    }

    public void sendKeyEvent(KeyEvent event) {
        if (ic() != null) {
            mIc.sendKeyEvent(event);
        }
    }

    public CharSequence getTextBeforeCursor(int n, int flags) {
        return ic() == null ? null : mIc.getTextBeforeCursor(n, flags);
    }

    public CharSequence getTextAfterCursor(int n, int flags) {
        return ic() == null ? null : mIc.getTextAfterCursor(n, flags);
    }

    /**
     * The code point before the cursor, or -1. The composing text does not count: it is what a
     * commit replaces, so this is the code point the committed text will follow.
     */
    public int getCodePointBeforeCursor() {
        final int composing = mComposingText.length();
        final CharSequence before = getTextBeforeCursor(composing + 2, 0);
        if (before == null || before.length() <= composing) {
            return -1;
        }
        return Character.codePointBefore(before, before.length() - composing);
    }

    public void deleteBeforeCursor(int n) {
        deleteSurroundingText(n, 0);
    }

    public void deleteSurroundingText(int before, int after) {
        final int composing = mComposingText.length();
        mComposingText.setLength(Math.max(0, composing - before));
        if (mExpectedSelStart >= 0) {
            mExpectedSelStart = Math.max(0, mExpectedSelStart - before);
            mExpectedSelEnd = mExpectedSelStart;
        }
        if (ic() != null) {
            mIc.deleteSurroundingText(before, after);
        }
    }

    public void setSelection(int start, int end) {
        if (ic() != null) {
            mIc.setSelection(start, end);
        }
        mExpectedSelStart = start;
        mExpectedSelEnd = end;
    }

    public void setComposingRegion(int start, int end) {
        if (ic() == null) {
            return;
        }
        mIc.setComposingRegion(start, end);
        final CharSequence before = mIc.getTextBeforeCursor(Math.max(0, mExpectedSelStart - start), 0);
        mComposingText.setLength(0);
        if (before != null) {
            mComposingText.append(before);
        }
    }

    /** Deletes up to start characters before the cursor and end after it: all the text for MAX_VALUE. */
    public void resetSelectionRange(int start, int end) {
        deleteSurroundingText(start, end);
    }

    public void setCachedSelection(int start, int end) {
        mExpectedSelStart = start;
        mExpectedSelEnd = end;
    }

    /** Starts over at a new cursor; with {@code shouldFinishComposition} the composing text is committed. */
    public boolean resetCachesUponCursorMove(int start, int end, boolean shouldFinishComposition) {
        mExpectedSelStart = start;
        mExpectedSelEnd = end;
        mComposingText.setLength(0);
        if (shouldFinishComposition && ic() != null) {
            mIc.finishComposingText();
        }
        return true;
    }

    /**
     * Whether a selection update is the one our own edits led to; the caller then ignores it.
     * Any other update is taken as the new expected selection.
     */
    public boolean onUpdateSelection(int oldSelStart, int newSelStart, int oldSelEnd, int newSelEnd) {
        if (newSelStart == mExpectedSelStart && newSelEnd == mExpectedSelEnd) {
            return true;
        }
        if (oldSelStart == newSelStart && oldSelEnd == newSelEnd) {
            return true;
        }
        mExpectedSelStart = newSelStart;
        mExpectedSelEnd = newSelEnd;
        return false;
    }

    public boolean hasSelection() {
        return mExpectedSelEnd != mExpectedSelStart;
    }

    public int getExpectedSelectionStart() {
        return mExpectedSelStart;
    }

    public int getExpectedSelectionEnd() {
        return mExpectedSelEnd;
    }

    /** Whether the text before the cursor ends a sentence or is empty, so a capital comes next. */
    public boolean a(CharSequence textBeforeCursor) {
        if (textBeforeCursor == null) {
            return false;
        }
        int i = textBeforeCursor.length();
        while (i > 0 && Character.isWhitespace(textBeforeCursor.charAt(i - 1))) {
            i--;
        }
        if (i == 0) {
            return true;
        }
        if (i == textBeforeCursor.length()) {
            return false;
        }
        final char last = textBeforeCursor.charAt(i - 1);
        return last == '.' || last == '!' || last == '?';
    }

    /** Whether the cursor touches a word: composing, or a letter just before it. */
    public boolean g() {
        final int before = getCodePointBeforeCursor();
        return isComposing() || before > 0 && Character.isLetterOrDigit(before);
    }

    /** Whether the text before the cursor is a web or e-mail address. */
    public boolean j() {
        final CharSequence before = getTextBeforeCursor(LOOK_BEHIND, 0);
        if (TextUtils.isEmpty(before)) {
            return false;
        }
        int i = before.length();
        while (i > 0 && !Character.isWhitespace(before.charAt(i - 1))) {
            i--;
        }
        final String token = before.subSequence(i, before.length()).toString();
        return token.contains("@") || token.contains("://") || token.startsWith("www.");
    }

    /** Whether the cursor is inside a double quote that has not been closed. */
    public boolean k() {
        final CharSequence before = getTextBeforeCursor(LOOK_BEHIND, 0);
        if (before == null) {
            return false;
        }
        int quotes = 0;
        for (int i = 0; i < before.length(); i++) {
            if (before.charAt(i) == '"') {
                quotes++;
            }
        }
        return quotes % 2 == 1;
    }

    /** Whether a word character follows the cursor. */
    public boolean a(SpacingAndPunctuations spacing) {
        final CharSequence after = getTextAfterCursor(1, 0);
        if (TextUtils.isEmpty(after)) {
            return false;
        }
        final int codePoint = Character.codePointAt(after, 0);
        return !spacing.a(codePoint) && !Character.isWhitespace(codePoint);
    }

    /**
     * The word around the cursor, bounded by separators and by characters outside the script,
     * or null when no editor is connected.
     */
    public TextRange b(SpacingAndPunctuations spacing, int scriptId, int fallbackScriptId) {
        if (ic() == null) {
            return null;
        }
        final CharSequence before = mIc.getTextBeforeCursor(LOOK_BEHIND, InputConnection.GET_TEXT_WITH_STYLES);
        final CharSequence after = mIc.getTextAfterCursor(LOOK_BEHIND, InputConnection.GET_TEXT_WITH_STYLES);
        if (before == null || after == null) {
            return null;
        }
        final int script = scriptId < 0 ? fallbackScriptId : scriptId;
        int start = before.length();
        while (start > 0) {
            final int cp = Character.codePointBefore(before, start);
            if (!isWordPart(spacing, cp, script)) {
                break;
            }
            start -= Character.charCount(cp);
        }
        int end = 0;
        while (end < after.length()) {
            final int cp = Character.codePointAt(after, end);
            if (!isWordPart(spacing, cp, script)) {
                break;
            }
            end += Character.charCount(cp);
        }
        final CharSequence word = TextUtils.concat(before.subSequence(start, before.length()), after.subSequence(0, end));
        return new TextRange(word, before.length() - start, end, hasUrlSpans(before, start) || hasUrlSpans(after, 0));
    }

    private static boolean isWordPart(SpacingAndPunctuations spacing, int codePoint, int script) {
        return !spacing.a(codePoint) && !Character.isWhitespace(codePoint)
                && (ScriptUtils.a(codePoint, script) || Character.isDigit(codePoint) || codePoint == '\'');
    }

    private static boolean hasUrlSpans(CharSequence text, int from) {
        return text instanceof Spanned
                && ((Spanned) text).getSpans(from, text.length(), URLSpan.class).length > 0;
    }

    public void d() {
        beginBatchEdit();
    }

    public void e() {
        endBatchEdit();
    }

    public void f() {
        finishComposingText();
    }

    public boolean m() {
        return isComposing();
    }

    public boolean b() {
        return hasSelection();
    }

    public void a(CharSequence text, int newCursorPosition) {
        commitText(text, newCursorPosition);
    }

    public void b(CharSequence text, int newCursorPosition) {
        setComposingText(text, newCursorPosition);
    }

    public CharSequence b(int n, int flags) {
        return getTextBeforeCursor(n, flags);
    }

    public CharSequence c(int n, int flags) {
        return getTextAfterCursor(n, flags);
    }

    public void b(int n) {
        deleteBeforeCursor(n);
    }

    public void c(int actionId) {
        performEditorAction(actionId);
    }

    public void d(int before, int after) {
        deleteSurroundingText(before, after);
    }

    public void e(int start, int end) {
        setComposingRegion(start, end);
    }

    public boolean a(int oldSelStart, int newSelStart, int oldSelEnd, int newSelEnd) {
        return onUpdateSelection(oldSelStart, newSelStart, oldSelEnd, newSelEnd);
    }

    public void a(int start, int end) {
        setCachedSelection(start, end);
    }

    public void a(int start, int end, boolean shouldFinishComposition) {
        resetCachesUponCursorMove(start, end, shouldFinishComposition);
    }
}
