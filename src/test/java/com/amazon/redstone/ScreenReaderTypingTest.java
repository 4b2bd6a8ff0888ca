/*
 * Starts the keyboard host with the accessibility manager shadowed as enabled, and in two tests
 * with touch exploration on, then checks what hover gestures and accessibility clicks type. The
 * typing style is written as a key and value row through the content provider registered in the
 * first test. explore sends a hover enter and then a hover exit at a key's centre. Every test
 * assigns host, and tearDown stops it.
 */
package com.amazon.redstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.amazon.inputmethod.suggestions.CandidateView;
import com.amazon.logan.provider.LoganProvider;
import com.amazon.textinput.engine.ILanguageEngine.Candidate;
import com.android.inputmethod.keyboard.Key;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * With split-tap typing (as configured), the screen reader's typing style comes from its preferences
 * provider and decides whether lifting a finger from a key explored by touch types it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenReaderTypingTest {
    /**
     * The provider's prefs table; setTypingStyle inserts rows here.
     */
    private static final Uri PREFS = Uri.parse("content://com.amazon.logan.provider.LoganProvider/prefs");

    private ImeHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theTypingStyleFromTheProviderDecidesWhetherLiftingTypes() {
        final Context app = RuntimeEnvironment.getApplication();
        // Registers the provider under its authority before the first insert, so writes to PREFS
        // reach it.
        Robolectric.setupContentProvider(LoganProvider.class, "com.amazon.logan.provider.LoganProvider");
        // Written before the host starts, so the keyboard reads this style when it starts.
        setTypingStyle(app, "touch_typing");
        final AccessibilityManager a11y = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(a11y).setEnabled(true);
        shadowOf(a11y).setTouchExplorationEnabled(true);
        host = ImeHost.start();
        final Typist typist = new Typist(host);

        explore(typist, typist.letter('a'));
        // In touch typing, lifting the finger from an explored key types it.
        assertEquals("a", typist.text());

        // After the style changes to standard, the idle lets the keyboard see the change; the
        // second lift leaves the text at "a", so it typed nothing.
        setTypingStyle(app, "standard");
        Typist.idle();
        explore(typist, typist.letter('a'));
        assertEquals("a", typist.text());
    }

    @Test
    public void underTouchExplorationMoreKeysAreOfferedAsCandidates() {
        final AccessibilityManager a11y = (AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(a11y).setEnabled(true);
        shadowOf(a11y).setTouchExplorationEnabled(true);
        host = ImeHost.start();
        final Typist typist = new Typist(host);
        // With no more-key index, the finger lifts in place, so nothing is typed; the more keys
        // are offered on the candidate bar instead.
        typist.longPress(typist.letter('e'), null);
        assertEquals("", typist.text());
        // é is then taken from the candidate bar.
        typist.pick("\u00e9");
        assertEquals("\u00e9", typist.text());
    }

    private static void setTypingStyle(Context context, String style) {
        final ContentValues values = new ContentValues();
        values.put("key", "pref_typing_style");
        values.put("value", style);
        context.getContentResolver().insert(PREFS, values);
    }

    /** A finger touches the key under touch exploration and lifts. */
    private static void explore(Typist typist, Key key) {
        final View view = typist.view();
        // Hover enter and exit are sent at the same point, each with its own time; view padding is
        // added because key positions are relative to the keyboard, not the view.
        for (int action : new int[] {MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_HOVER_EXIT}) {
            final long now = SystemClock.uptimeMillis();
            final MotionEvent event = MotionEvent.obtain(now, now, action,
                    view.getPaddingLeft() + key.getX() + key.getWidth() / 2f,
                    view.getPaddingTop() + key.getY() + key.getHeight() / 2f, 0);
            // The touchscreen source makes the view treat the hover as a finger exploring the
            // keys.
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            view.dispatchGenericMotionEvent(event);
            // The view is done with the event after dispatch, so it goes back to the pool.
            event.recycle();
        }
        Typist.idle();
    }

    @Test
    public void aScreenReaderClickOnACandidatePicksIt() {
        final AccessibilityManager a11y = (AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(a11y).setEnabled(true);
        host = ImeHost.start();
        final Typist typist = new Typist(host);
        typist.type("hel");
        final CandidateView view = typist.candidateBar().findViewById(R.id.candidate_view);
        final List<Candidate> candidates = ReflectionHelpers.getField(view, "candidates");
        int index = -1;
        // If "hello" appears more than once, the last match wins; -1 remains when it is absent,
        // and the message then shows the bar's words.
        for (int i = 0; i < candidates.size(); i++) {
            if (candidates.get(i).mWord.equals("hello")) index = i;
        }
        assertTrue(typist.suggestions().toString(), index >= 0);
        // The candidate's list position is used as its virtual view id for the click.
        assertTrue(view.getAccessibilityNodeProvider().performAction(index, AccessibilityNodeInfo.ACTION_CLICK, null));
        Typist.idle();
        // Picking a candidate commits the word with a trailing space.
        assertEquals("hello ", typist.text());
    }
}
