/*
 * Gives language engines a shared base that turns key codes and text into edits on a
 * RichInputConnection, leaving word handling (resetInput, init, close) to subclasses. startInput
 * builds the connection, input attributes and listener, and it must run before input is handled,
 * since onCodeInput, onTextInput and handleUpdateSelection return early until all three are set;
 * stopInput clears them again. Key codes of zero or below go to function handling, and positive
 * ones become committed text or editor actions. handleCommand answers a few commands with fixed
 * results, and the listener hears about composing state only when it changes.
 */
package com.amazon.textinput.engine;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.amazon.inputmethod.text.TextSplitter;
import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.utils.CodePointToString;
import com.android.inputmethod.latin.utils.EditorActionFinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public abstract class BaseLanguageEngine implements ILanguageEngine {
  // Assertions are compiled out; the check is a no-op.
  protected static void _assert(boolean expression)
  {
  }
  protected StatusUpdateListener mListener;
  /**
   * Last composing state reported to the listener; each startInput resets it to COMPOSING_DONE
   * without notifying.
   */
  private ComposingState mComposingState = ComposingState.COMPOSING_DONE;
  protected InputAttributes mAttribute;
  protected RichInputConnection mIc;
  protected EditorInfo mEditorInfo;
  private static final String TAG = "BaseLanguageEngine"; 
  private static final String AMAZON_ADDON_WORDS = "AmazonAddonWords.txt"; 
  @Override
  public String getComposingText() {
    return null;
  }

  @Override
  public InputStats getInputStats() {
    return null;
  }

  /**
   * A session is valid only when the connection, attributes and listener are all non-null, which
   * holds between startInput and stopInput; mEditorInfo is not checked and may be null.
   */
  protected boolean isValidSession() {
    return (mIc != null) && (mAttribute != null) && (mListener != null);
  }

  @Override
  public void onHWRStarted() {
  }

  @Override
  public void onHWRStopped() {
  }

  @Override
  public void onHWRInput(String input) {
  }

  @Override
  public void onHWRAltCandidates(String[][] altWords) {
  }

  @Override
  public void onStartBatchInput() {
  }

  @Override
  public void onEndBatchInput(int[] xArray, int[] yArray, int[] timeArray) {
  }


  /**
   * Codes -9, -8 and -5 map to previous action, next action and backspace, the listed others are
   * ignored, and so is anything below -26. Any other code, for example 0, -4 or -23 to -26, throws
   * RuntimeException; onCodeInput sends 0 here too.
   */
  private void handleFunctionalEvent(int functionCode) {
    switch (functionCode) {
      case -22:
      case -21:
      case -20:
      case -19:
      case -18:
      case -17:
      case -16:
      case -15:
      case -14:
      case -13:
      case -12:
      case -11:
      case -10:
      case -7:
      case -6:
      case -3:
      case -2:
      case -1:
        // Currently NOP
        break;
      case -9:
        mIc.performEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
        break;
      case -8:
        mIc.performEditorAction(EditorInfo.IME_ACTION_NEXT);
        break;
      case -5:
        backspace();
        break;
      default:
        // Codes below -26 are ignored; any other unhandled code is unexpected
        if (functionCode < -26) {
          break;
        }
        
        throw new RuntimeException("Unknown key code : " + functionCode);
    }
  }

  /**
   * Enter becomes an editor action when the editor declares one; otherwise, and for every other
   * code point, the character is committed as text.
   */
  private void handleNonFunctionalEvent(int codePoint) {
    if (codePoint == '\n') {
      int actionId;
      if (mEditorInfo != null) {
        actionId = EditorActionFinder.findEditorAction(mEditorInfo);
      } else {
        // With no EditorInfo no action is found, so Enter falls through and commits a newline.
        actionId = EditorInfo.IME_ACTION_NONE;
      }
      
      // 256 marks a custom action label: use the editor's own action id
      if (256 == actionId) {
        // Reached only with a non-null mEditorInfo, because a null editor yields IME_ACTION_NONE,
        // not 256.
        mIc.performEditorAction(mEditorInfo.actionId);
        return;
      } else if (EditorInfo.IME_ACTION_NONE != actionId) {
        mIc.performEditorAction(actionId);
        return;
      }
    }
    
    handleNonSpecialCharacterEvent(codePoint);
  }

  private void handleNonSpecialCharacterEvent(int codePoint) {
    _assert(isValidSession());
    
    String text = CodePointToString.convert(codePoint);
    // A new cursor position of 1 leaves the cursor just after the committed text.
    mIc.commitText(text, 1);
  }

  protected abstract void resetInput();
  
  /**
   * Drops the engine's input state, then re-syncs the connection cache with the new selection.
   * While composing, only the cached selection is overwritten and the state is reported as done;
   * otherwise the caches are rebuilt, and candidates count as present only when neither candidate
   * bound is -1.
   */
  protected void resetInputAndConnectionCache(int start, int end, int candidatesStart, int candidatesEnd) {
    resetInput();
    
    if (mIc.isComposing()) {
      mIc.setCachedSelection(start, end);
      notifyComposingStateIfChanged(ComposingState.COMPOSING_DONE);
    } else {
      boolean hasCandidates = (candidatesStart != -1) && (candidatesEnd != -1);
      mIc.resetCachesUponCursorMove(start, end, hasCandidates);
    }
  }

  /**
   * Repeated calls with the same state are silent; the new state is stored even when no listener
   * is set.
   */
  protected void notifyComposingStateIfChanged(ComposingState newState) {
    if (newState == mComposingState) {
      return;
    }
    mComposingState = newState;
    if (mListener != null) {
      mListener.onComposingStateChanged(mComposingState);
    }
  }

  /**
   * Printable means not an ISO control, not 0 (KEYCODE_UNKNOWN), inside some Unicode block and
   * outside the Specials block; for example U+FFFD is rejected because it lies in Specials.
   */
  protected boolean isPrintableChar(int unicodeChar) {
    Character.UnicodeBlock block = Character.UnicodeBlock.of(unicodeChar);
    return (!Character.isISOControl(unicodeChar)) && (unicodeChar != KeyEvent.KEYCODE_UNKNOWN) && (block != null)
        && (block != Character.UnicodeBlock.SPECIALS);
  }

  @Override
  public abstract boolean init(Context context);

  @Override
  public abstract void close();

  /**
   * restarting is ignored: every call builds a fresh connection and sets its caches to the
   * editor's initial selection, or 0..0 without an EditorInfo, before the session begins.
   */
  @Override
  public void startInput(InputMethodService service, EditorInfo editorInfo, StatusUpdateListener listener,
      boolean restarting) {
    mIc = new RichInputConnection(service);
    mEditorInfo = editorInfo;
    mAttribute = new InputAttributes(mEditorInfo, service.isFullscreenMode(), service.getPackageName());
    mListener = listener;
    mComposingState = ComposingState.COMPOSING_DONE;
    int cursorStart = (mEditorInfo != null) ? mEditorInfo.initialSelStart : 0;
    int cursorEnd = (mEditorInfo != null) ? mEditorInfo.initialSelEnd : 0;
    mIc.resetCachesUponCursorMove(cursorStart, cursorEnd, false);
    mIc.beginSession();
  }

  @Override
  public void stopInput() {
    // Composing text is finished before the connection is dropped, so it stays in the editor;
    // mEditorInfo is kept.
    if (mIc != null) {
      mIc.finishComposingText();
    }
    mIc = null;
    mAttribute = null;
    mListener = null;
  }

  /**
   * The type of data depends on the command: an int[6] for UPDATE_SELECTION, an Integer action id,
   * a SpellCheckingRequest or a CommandCallbackRequest; a wrong type throws ClassCastException.
   * Spell checking always answers with null suggestions and backup or restore always reports
   * failure, while unlisted commands do nothing here.
   */
  protected void handleCommand(Command command, Object data) {
    switch (command) {
      case UPDATE_SELECTION:
        // Order is old start, old end, new start, new end, candidates start, candidates end.
        int[] cursorInfo = (int[]) data;
        handleUpdateSelection(cursorInfo[0], cursorInfo[1], cursorInfo[2], cursorInfo[3], cursorInfo[4],
            cursorInfo[5]);
        break;
      case PERFORM_EDITOR_ACTION:
        if (mIc != null) {
          int editorAction = (Integer) data;
          mIc.performEditorAction(editorAction);
        }
        break;
      case CLEAR_EDIT_TEXT:
        if (mIc != null) {
          mIc.finishComposingText();
          mIc.setSelection(0, 0);
          mIc.resetSelectionRange(Integer.MAX_VALUE, Integer.MAX_VALUE);
          this.resetInput();
        }
        break;
      case SPELL_CHECKING:
        SpellCheckingRequest spellcheckReq = (SpellCheckingRequest)data;
        spellcheckReq.onGetSuggestions(null);
        break;
      case BACKUP_USER_DATA:
      case RESTORE_USER_DATA:
        CommandCallbackRequest callbackRequest = (CommandCallbackRequest)data;
        callbackRequest.onRequestCompleted(false);
        break;
    }
  }

  /**
   * Ignored outside a valid session. onUpdateSelection takes its arguments as old start, new
   * start, old end, new end, which differs from this method's parameter order.
   */
  protected void handleUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
      int candidatesStart, int candidatesEnd) {
    if (!isValidSession()) {
      return;
    }
    
    // Updates the connection already expects need no reset
    if (mIc.onUpdateSelection(oldSelStart, newSelStart, oldSelEnd, newSelEnd)) {
      return;
    }
    
    resetInputAndConnectionCache(newSelStart, newSelEnd, candidatesStart, candidatesEnd);
  }

  /**
   * x, y and isKeyboardOn are not used here; codes of zero or below are function keys, and
   * positive codes are characters.
   */
  @Override
  public void onCodeInput(int primaryCode, int x, int y, boolean isKeyboardOn) {
    if (!isValidSession()) {
      return;
    }
    
    if (primaryCode <= 0) {
      handleFunctionalEvent(primaryCode);
    } else {
      handleNonFunctionalEvent(primaryCode);
    }
  }

  @Override
  public void onTextInput(String text) {
    if (!isValidSession()) {
      return;
    }

    mIc.commitText(text, 1);
  }

  /**
   * With a selection, the cursor moves to the selection end and the selection's length is deleted
   * before it, e.g. 3..7 deletes 4 chars. While composing, in a password field or with an unknown
   * cursor (-1), a DEL key event is sent so the editor handles it. With no readable code point
   * before the cursor, one char is deleted; otherwise one whole character is removed.
   */
  protected void backspace() {
    _assert(isValidSession());
    
    if (mIc.hasSelection()) {
      int selectionLengthDiff = mIc.getExpectedSelectionEnd() - mIc.getExpectedSelectionStart();
      mIc.setSelection(mIc.getExpectedSelectionEnd(), mIc.getExpectedSelectionEnd());
      mIc.deleteBeforeCursor(selectionLengthDiff);
      return;
    } else if ((mIc.isComposing()) || (mAttribute.isPassword()) || (mIc.getExpectedSelectionEnd() == -1)) {
      keyDownUp(KeyEvent.KEYCODE_DEL);
      return;
    } else {
      int codePointBeforeCursor = mIc.getCodePointBeforeCursor();
      if (codePointBeforeCursor == -1) {
        mIc.deleteBeforeCursor(1);
        return;
      } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
        // Up to API 22 a supplementary code point is a surrogate pair, so it takes two chars; all
        // others take one.
        int numberOfChars1 = Character.isSupplementaryCodePoint(codePointBeforeCursor) ? 2 : 1;
        mIc.deleteBeforeCursor(numberOfChars1);
        return;
      } else {
        // Later APIs read up to 12 chars before the cursor and let TextSplitter find where the
        // last character starts, so a character made of several code points goes in one press;
        // e.g. 5 chars read with a start of 3 deletes 2.
        CharSequence charSeqBeforeCursor = mIc.getTextBeforeCursor(6 * 2, 0);
        int codePos = charSeqBeforeCursor.length();
        int startPos = TextSplitter.getPreviousCharacterStart(charSeqBeforeCursor, codePos);
        int numberOfCharsToRemove = codePos - startPos;
        
        mIc.deleteBeforeCursor(numberOfCharsToRemove);
        return;
      }
    }
  }
  
  /**
   * Reads the add-on words asset as UTF-8 line by line and sends each trimmed line through
   * onCommand as ADD_WORD, skipping blank lines and lines starting with #. An I/O failure is
   * logged and stops reading, but words already added stay.
   */
  protected void addAmazonAddonWords(Context context) {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(AMAZON_ADDON_WORDS), StandardCharsets.UTF_8));) {
      String line;
      while ((line = reader.readLine()) != null) {
        line = line.trim();
        if(TextUtils.isEmpty(line) || line.startsWith("#")) {
          continue;
        }

        onCommand (Command.ADD_WORD, line);
      }
    } catch (IOException e) {
      Log.e(TAG, "Failed to open asset file: " + AMAZON_ADDON_WORDS, e);
    }
  }

  /**
   * A press followed by a release gives the target a complete keystroke.
   */
  protected void keyDownUp(int keyCode) {
    _assert(isValidSession());
    
    mIc.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    mIc.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
  }

  /**
   * Replaces only the connection; attributes, listener and caches are left as they are.
   */
  public void setInputConnection(RichInputConnection ic) {
    mIc = ic;
  }

  /**
   * Joins with the platform separator, e.g. "/data" and "words.dic" give "/data/words.dic"; a
   * trailing separator on dataDirPath is not checked.
   */
  protected static String getAbsPathInDataDir(String dataDirPath, String fileName) {
    return new StringBuilder(dataDirPath).append(File.separator).append(fileName).toString();
  }

  @Override
  public void onDictationStarted(boolean keyboardOn) {
  }

  @Override
  public void onDictationStopped() {
  }

  @Override
  public void onDictationPreviewResultInput(String text) {
  }
}
