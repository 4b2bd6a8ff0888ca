/*
 * Drives a RichInputConnection over a real EditText through a plain InputMethodService and checks
 * the edits that reach the field, the selection the connection expects, how it tells its own
 * selection updates from outside moves, and how it finds the word around the cursor.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Process;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.android.inputmethod.latin.settings.SpacingAndPunctuations;
import com.android.inputmethod.latin.utils.ScriptUtils;
import com.android.inputmethod.latin.utils.TextRange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RichInputConnectionTest {
    private EditText mEditor;
    private RichInputConnection mConnection;

    @Before
    public void connectToAField() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mEditor = new EditText(activity);
        activity.setContentView(mEditor);
        final EditorInfo ei = new EditorInfo();
        final InputConnection ic = mEditor.onCreateInputConnection(ei);
        final InputMethodService service = Robolectric.buildService(InputMethodService.class).create().get();
        final InputMethod im = service.onCreateInputMethodInterface();
        im.bindInput(new InputBinding(ic, null, Process.myUid(), Process.myPid()));
        im.startInput(ic, ei);
        // The connection gets its InputConnection through the service, so the binding and
        // startInput above must happen first.
        mConnection = new RichInputConnection(service);
        // Starting the expected selection at 0 with an empty field gives the later offsets a known
        // base before the batch session opens.
        mConnection.resetCachesUponCursorMove(0, 0, false);
        mConnection.beginSession();
    }

    @Test
    public void editsKeepTheExpectedSelectionAndOwnUpdatesAreRecognised() {
        mConnection.setComposingText("hel", 1);
        assertTrue(mConnection.isComposing());
        mConnection.commitText("hello ", 1);
        assertFalse(mConnection.m());
        assertEquals("hello ", mEditor.getText().toString());
        // Committing "hello " moves the expected cursor to its length, 6.
        assertEquals(6, mConnection.getExpectedSelectionStart());
        assertEquals(' ', mConnection.getCodePointBeforeCursor());

        // The update our commit caused is ours; a tap elsewhere is not, and becomes the selection.
        assertTrue(mConnection.onUpdateSelection(0, 6, 0, 6));
        assertFalse(mConnection.onUpdateSelection(6, 2, 6, 2));
        // The outside update is taken on: the new start, 2, becomes the expected selection.
        assertEquals(2, mConnection.getExpectedSelectionStart());

        mConnection.deleteBeforeCursor(1);
        // Deleting one character before the cursor at 2 leaves the expected end at 1.
        assertEquals(1, mConnection.getExpectedSelectionEnd());
    }

    @Test
    public void theWordAroundTheCursorStopsAtSeparators() {
        mConnection.commitText("say hello, world", 1);
        mConnection.setSelection(7, 7);
        final SpacingAndPunctuations spacing = new SpacingAndPunctuations(mEditor.getResources());
        // With the cursor at 7 in "say hello, world", the word runs from offset 4 to the comma at
        // 9.
        final TextRange word = mConnection.b(spacing, ScriptUtils.SCRIPT_LATIN, ScriptUtils.SCRIPT_LATIN);
        assertEquals("hello", word.a.toString());
        // The counts come from the same example: "hel" lies before the cursor and "lo" after it,
        // and the comma ends the word.
        assertEquals(3, word.getNumberOfCharsInWordBeforeCursor());
        assertEquals(2, word.getNumberOfCharsInWordAfterCursor());
        assertTrue(mConnection.a(spacing));
        assertTrue(mConnection.a("Fine. "));
        assertFalse(mConnection.a("fine "));
    }
}
