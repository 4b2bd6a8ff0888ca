/*
 * Exercises the keyboard's handwriting features on a device declared to have a stylus: the writing
 * pad, the recognizer thread's life cycle, writing directly on the field, the mode and .com
 * panels, delete, the missing-language dialog, predictive touch and the full-screen extract view.
 * Most tests call startOnStylusDevice, which declares the features, writes the pen settings,
 * primes the recognition manager kept in mHwr and starts the host kept in mHost for the @After
 * stop. Results are set on the manager before strokes are sent, and background recognition is
 * awaited by sleeping real time while advancing the main looper in small steps. Views are laid out
 * by hand before each lookup because the window has no size until measured.
 */
package com.amazon.redstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.amazon.android.modeswitch.AlexaModeSwitchManager;
import com.amazon.android.predictivetouch.PredictedEvents;
import com.amazon.android.predictivetouch.PredictiveTouchManager;
import com.amazon.android.stylus.AmazonHWRManager;
import com.amazon.android.stylus.HWRPoint;
import com.amazon.android.stylus.HWRPointAction;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.redstone.handwriting.HandwritingKeyboardView;
import com.amazon.textinput.engine.ILanguageEngine.Candidate;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

/**
 * Handwriting on a stylus device (the host declares the stylus features), the keyboard service
 * started as the system starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class HandwritingTest {
    /**
     * Declared only for the test that checks predictions.
     */
    private static final String PREDICTIVE_TOUCH = "com.fireos.sdk.stylus_optimisation";

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Fetched through getInstance when the test instance is created, so every test in the run
     * reads the same switcher.
     */
    private final AuxiliaryKeyboardSwitcher mSwitcher = AuxiliaryKeyboardSwitcher.getInstance();
    /**
     * Set by startOnStylusDevice; stays null in tests that start the host without it.
     */
    private AmazonHWRManager mHwr;
    private ImeHost mHost;

    @After
    public void tearDown() {
        if (mHost != null) {
            mHost.stop();
        }
    }

    /**
     * Features and settings must be in place before getInstance and before the host starts. The 50
     * timeout keeps recognition quick, and the stylus-event and incremental flags are defaults
     * that single tests change afterwards.
     */
    private ImeHost startOnStylusDevice(String... features) {
        shadowOf(mApp.getPackageManager()).setSystemFeature(AmazonHWRManager.FEATURE, true);
        shadowOf(mApp.getPackageManager()).setSystemFeature("com.fireos.sdk.amazon_stylus_graphics", true);
        for (String feature : features) {
            shadowOf(mApp.getPackageManager()).setSystemFeature(feature, true);
        }
        Settings.Secure.putInt(mApp.getContentResolver(), "stylus_hwr_timeout", 50);
        Settings.Secure.putInt(mApp.getContentResolver(), "stylus_stroke_width_index", 2);
        Settings.Secure.putInt(mApp.getContentResolver(), "stylus_stroke_color_index", 2);
        mHwr = AmazonHWRManager.getInstance(mApp);
        mHwr.setLastEventFromStylus(false);
        mHwr.setIncrementalSupported(true);
        ImeHost host = mHost = ImeHost.start();
        layOut(host);
        return host;
    }

    /** The window's views measured and placed on the screen, as the window manager would. */
    private static void layOut(ImeHost host) {
        View root = host.ime.getWindow().getWindow().getDecorView();
        android.util.DisplayMetrics dm = host.ime.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // Runs work posted by the layout pass.
        ImeHost.idle();
    }

    /**
     * Lays out again on every lookup because switching between pad and keyboard changes which
     * views exist and their sizes.
     */
    private View pad(ImeHost host, int id) {
        layOut(host);
        return host.inputView().findViewById(id);
    }

    /**
     * Down time and event time are the same value; the event is recycled once dispatched.
     */
    private static void touch(View view, int action, float x, float y, long time) {
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A stroke through the points (x, y pairs), pen up at the end when up. */
    private static void stroke(View view, boolean up, float... xy) {
        // xy must hold an even count. Times step 8 per array index, so 16 ms per point: 20,20,
        // 20,60, 20,100 sends DOWN at t, MOVE at t+16 and UP at t+32. With up false the last point
        // is a MOVE and the pen stays down.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : up && i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(view, action, xy[i], xy[i + 1], t + 8 * i);
        }
    }

    /** Lets the engine thread, the timers and the main looper run until the condition holds. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 20 ms, about 2 seconds, returning quietly on timeout so callers
        // assert afterwards. The sleep gives real threads time; idleFor advances the simulated
        // clock for timers.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void awaitText(ImeHost host, String text) throws InterruptedException {
        await(() -> text.equals(host.editor.getText().toString()));
        // Asserted again after the wait so a timeout fails showing the expected and actual text.
        assertEquals(text, host.editor.getText().toString());
    }

    private static void longPress(View button) {
        // No UP is sent; the caller ends the gesture with a move and release or a cancel. The
        // extra 100 ms makes sure the long-press timeout has passed.
        touch(button, MotionEvent.ACTION_DOWN, 5, 5, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    }

    @Test
    public void writingOnThePadCommitsTheRecognizedTextAndItsAlternates() throws Exception {
        ImeHost host = startOnStylusDevice();
        mHwr.setRecognitionResult("hello", new String[][] {{"hello", "hallo"}});
        host.ime.onCodeInput(-24, -1, -1, false);
        assertTrue(mSwitcher.isHandwritingActive());
        View surface = pad(host, R.id.handwriting_surfaceview);
        assertTrue(surface.isShown());

        // A three-point vertical stroke ended with pen up, so the 50 ms pen-up timeout starts
        // recognition.
        stroke(surface, true, 20, 20, 20, 60, 20, 100);
        awaitText(host, "hello");

        // The alternates reach the candidate bar after its handwriting delay; one is picked there.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 25 ms give 500 ms for the alternates to arrive.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // Picking hallo replaces the committed word and adds a space; delete then removes only
        // that space, and space adds it back.
        host.ime.onCandidateSelected(new Candidate(1, "hallo"));
        awaitText(host, "hallo ");
        host.inputView().findViewById(R.id.delete_button).performClick();
        awaitText(host, "hallo");
        host.inputView().findViewById(R.id.space_button).performClick();
        awaitText(host, "hallo ");
    }

    /**
     * Counts live threads by exact name, so it sees recognizer threads from any instance in the
     * JVM.
     */
    private static long recognizerThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("writing pad hwr thread")).count();
    }

    @Test
    public void hidingTheWindowStopsTheRecognizerThreadAndShowingItStartsItAgain() throws Exception {
        ImeHost host = startOnStylusDevice();
        mHwr.setRecognitionResult("hello", null);
        host.ime.onCodeInput(-24, -1, -1, false);
        pad(host, R.id.handwriting_surfaceview);
        long threads = recognizerThreads();

        // Hiding must end at least one recognizer thread; showing again must start exactly one,
        // and a stroke afterwards is still recognised.
        host.inputMethod.hideSoftInput(0, null);
        await(() -> recognizerThreads() < threads);
        long hidden = recognizerThreads();
        assertTrue(hidden < threads);
        host.inputMethod.showSoftInput(0, null);
        assertEquals(hidden + 1, recognizerThreads());
        stroke(pad(host, R.id.handwriting_surfaceview), true, 20, 20, 20, 60, 20, 100);
        awaitText(host, "hello");
    }

    @Test
    public void theBatchStreamAndAFailedRecognitionGoThroughToo() throws Exception {
        ImeHost host = startOnStylusDevice();
        host.ime.onCodeInput(-24, -1, -1, false);
        View surface = pad(host, R.id.handwriting_surfaceview);
        // Incremental support is switched off after the pad is up, so these strokes take the batch
        // path; a null result must leave the field empty.
        mHwr.setIncrementalSupported(false);
        mHwr.setRecognitionResult(null, null);
        stroke(surface, true, 20, 20, 60, 60);
        // 200 ms is four times the 50 ms pen-up timeout set at start, room for the failed
        // recognition to finish.
        Thread.sleep(200);
        ImeHost.idle();
        assertEquals("", host.editor.getText().toString());

        mHwr.setRecognitionResult("ok", null);
        stroke(surface, true, 20, 20, 60, 60);
        awaitText(host, "ok");
    }

    @Test
    public void directWritingWithTheStylusCommitsOnTheFieldAndLeavesForTheKeyboard() throws Exception {
        ImeHost host = startOnStylusDevice();
        mHwr.setLastEventFromStylus(true);
        mHwr.setRecognitionResult("note", null);
        // Sent while the manager reports the last event as from the stylus; the shrink view
        // becomes active, as asserted next.
        host.ime.onCodeInput(-25, -1, -1, false);
        assertTrue(mSwitcher.isShrinkActive());

        HWRPoint[] strokes = {HWRPoint.obtain(1, 1, HWRPointAction.DOWN), HWRPoint.obtain(9, 9, HWRPointAction.UP)};
        // -1 from writeOnField means the write was refused; while the shrink view is active it
        // must be accepted.
        assertNotEquals(-1, mHwr.writeOnField(strokes));
        awaitText(host, "note");

        // The keyboard button on the shrink view returns to the keyboard, after which writing on
        // the field is refused again.
        pad(host, R.id.shrink_keyboard_view).findViewById(R.id.keyboard_button).performClick();
        ImeHost.idle();
        assertFalse(mSwitcher.isHandwritingOrShrinkActive());
        assertTrue(mSwitcher.getKeyboardView().isShown());
        assertEquals(-1, mHwr.writeOnField(strokes));
    }

    @Test
    public void theModePanelSwitchesLayoutsAndTheLastOneIsRemembered() throws Exception {
        ImeHost host = startOnStylusDevice();
        host.ime.onCodeInput(-24, -1, -1, false);
        View button = pad(host, R.id.handwriting_keyboard_view).findViewById(R.id.keyboard_button);

        // A drag far off the panel closes it and changes nothing.
        longPress(button);
        HandwritingKeyboardView view = host.inputView().findViewById(R.id.handwriting_keyboard_view);
        assertTrue(view.isShowingModePanel());
        // Moving to y -1000 leaves the panel's area and closes it before the release, so the
        // release keeps the pad.
        touch(button, MotionEvent.ACTION_MOVE, 5, -1000, SystemClock.uptimeMillis());
        assertFalse(view.isShowingModePanel());
        touch(button, MotionEvent.ACTION_UP, 5, -1000, SystemClock.uptimeMillis());
        assertTrue(mSwitcher.isHandwritingActive());

        // The writing pad is remembered for the next field of this locale.
        mSwitcher.hideHandwritingKeyboard();
        assertFalse(mSwitcher.isHandwritingActive());
        // A new input connection reopens the pad, the mode chosen last for this locale.
        host.inputMethod.startInput(host.editor.onCreateInputConnection(new EditorInfo()), new EditorInfo());
        ImeHost.idle();
        assertTrue(mSwitcher.isHandwritingActive());

        // Release on the first entry: the keyboard.
        longPress(button);
        // y -20 is just above the button, over the first entry of the panel.
        touch(button, MotionEvent.ACTION_MOVE, 5, -20, SystemClock.uptimeMillis());
        touch(button, MotionEvent.ACTION_UP, 5, -20, SystemClock.uptimeMillis());
        ImeHost.idle();
        assertFalse(mSwitcher.isHandwritingActive());
        assertTrue(mSwitcher.getKeyboardView().isShown());
    }

    @Test
    public void theComPanelInsertsItsText() throws Exception {
        ImeHost host = startOnStylusDevice();
        // A URI field, on which the pad shows the .com button.
        host.editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        EditorInfo uri = new EditorInfo();
        host.inputMethod.startInput(host.editor.onCreateInputConnection(uri), uri);
        host.ime.onCodeInput(-24, -1, -1, false);
        View com = pad(host, R.id.handwriting_keyboard_view).findViewById(R.id.com_text_button);
        assertTrue(com.isShown());

        longPress(com);
        // The same gesture as the mode panel: long press, slide 20 px up onto the first entry,
        // release; the text arrives through the engine, hence awaitText.
        touch(com, MotionEvent.ACTION_MOVE, 5, -20, SystemClock.uptimeMillis());
        touch(com, MotionEvent.ACTION_UP, 5, -20, SystemClock.uptimeMillis());
        awaitText(host, ".com");
    }

    @Test
    public void aCancelledLongPressOnDeleteStopsDeleting() throws Exception {
        ImeHost host = startOnStylusDevice();
        host.ime.onCodeInput(-24, -1, -1, false);
        View delete = pad(host, R.id.handwriting_keyboard_view).findViewById(R.id.delete_button);
        // The text is set after the pad is up and the cursor placed at its end so delete has
        // characters to remove.
        host.editor.setText("a long line of text to keep");
        host.editor.setSelection(host.editor.length());
        ImeHost.idle();
        longPress(delete);
        // A cancel in place of UP ends the long press.
        touch(delete, MotionEvent.ACTION_CANCEL, 5, 5, SystemClock.uptimeMillis());
        // Deletes already on their way through the engine land first.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Snapshot taken after 300 ms; the following 500 ms must not shorten it, and the prefix
        // check bounds how much was deleted before the cancel.
        final String left = host.editor.getText().toString();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(left, host.editor.getText().toString());
        assertTrue(left, left.startsWith("a long line of text"));
    }

    @Test
    public void aLocaleWithoutItsHandwritingPackShowsTheDialogOnce() {
        ImeHost host = startOnStylusDevice();
        // de_DE has no handwriting pack installed on the manager at first, so opening the pad
        // shows the dialog and keeps the keyboard.
        host.ime.onCurrentInputMethodSubtypeChanged(new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeLocale("de_DE").setSubtypeMode("keyboard")
                .setSubtypeExtraValue("KeyboardLayoutSet=qwerty").build());
        ImeHost.idle();
        host.ime.onCodeInput(-24, -1, -1, false);
        ImeHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(mSwitcher.isHandwritingActive());

        // Once the locale is installed and the dialog dismissed, the same code opens the pad.
        mHwr.installLocale(Locale.GERMANY);
        dialog.dismiss();
        host.ime.onCodeInput(-24, -1, -1, false);
        assertTrue(mSwitcher.isHandwritingActive());
    }

    @Test
    public void handwritingCodesOnADeviceWithoutAStylusKeepTheKeyboard() {
        ImeHost host = mHost = ImeHost.start();
        // Without the stylus features getInstance returns null, so none of these codes may leave
        // the keyboard.
        assertEquals(null, AmazonHWRManager.getInstance(mApp));
        for (int code : new int[] {-25, -24, -23, -15}) {
            host.ime.onCodeInput(code, -1, -1, false);
            ImeHost.idle();
            assertFalse(mSwitcher.isHandwritingOrShrinkActive());
            assertTrue(mSwitcher.getKeyboardView().isShown());
        }
    }

    @Test
    public void predictiveTouchDrawsAheadOfTheStroke() {
        ImeHost host = startOnStylusDevice(PREDICTIVE_TOUCH);
        host.ime.onCodeInput(-24, -1, -1, false);
        View surface = pad(host, R.id.handwriting_surfaceview);

        // The pad asks for three frames ahead of the pen while a stroke moves.
        PredictiveTouchManager predictor = PredictiveTouchManager.getInstance(mApp);
        assertTrue(predictor.isCallbackRegistered());
        // The pen moves 40 px per 16 ms frame, x 20, 60, 100, so the first prediction is expected
        // one more step on, at 140.
        long t = SystemClock.uptimeMillis();
        touch(surface, MotionEvent.ACTION_DOWN, 20, 50, t);
        touch(surface, MotionEvent.ACTION_MOVE, 60, 50, t + 16);
        touch(surface, MotionEvent.ACTION_MOVE, 100, 50, t + 32);
        PredictedEvents ahead = predictor.getLatestPredictions(t + 32);
        assertEquals(3, ahead.getNumberOfPredictions());
        assertEquals(140, ahead.getXAt(0), 0.5);

        // Leaving the pad stops it.
        host.ime.onCodeInput(-15, -1, -1, false);
        assertFalse(predictor.isCallbackRegistered());
    }

    @Test
    public void showModeEditsInTheFullScreenExtractView() throws Exception {
        // Landscape plus mode 1 on the mode-switch service, registered on the base context under
        // its system service name, puts the service in full-screen mode.
        RuntimeEnvironment.setQualifiers("+land");
        AlexaModeSwitchManager modeSwitch = new AlexaModeSwitchManager();
        ShadowContextImpl context = Shadow.extract(mApp.getBaseContext());
        context.setSystemService("alexa_modeswitch", modeSwitch);
        modeSwitch.switchMode(1);
        ImeHost host = mHost = ImeHost.start();
        assertTrue(host.ime.isFullscreenMode());
        // The extract layout is found as the parent of its clear button.
        View extract = (View) host.ime.getWindow().getWindow().getDecorView()
                .findViewById(R.id.extract_clear_button).getParent();
        assertTrue(extract instanceof com.amazon.redstone.showmode.ExtractEditLayout);
        // Text from onTextInput goes through the engine and is awaited; backspace then removes one
        // character and clear removes the rest.
        host.ime.onTextInput("abc");
        awaitText(host, "abc");
        extract.findViewById(R.id.extract_backspace_button).performClick();
        awaitText(host, "ab");
        extract.findViewById(R.id.extract_clear_button).performClick();
        awaitText(host, "");

        // A password field that takes the back action: the extract view shows it hidden, and the
        // toggle shows it.
        host.editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // BackAction is set as a private option, and a listener records the action id; 0 means
        // none received yet.
        host.editor.setPrivateImeOptions("BackAction");
        final int[] action = {0};
        host.editor.setOnEditorActionListener((v, actionId, event) -> {
            action[0] = actionId;
            return true;
        });
        EditorInfo password = new EditorInfo();
        host.inputMethod.startInput(host.editor.onCreateInputConnection(password), password);
        ImeHost.idle();
        View toggle = extract.findViewById(R.id.extract_hide_password);
        assertTrue(toggle.isShown());
        toggle.performClick();
        // The toggle switches the extract edit text from a password type to a visible-password
        // type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((android.widget.EditText) extract.findViewById(android.R.id.inputExtractEditText)).getInputType());

        extract.findViewById(R.id.extract_end_button).performClick();
        // The end button sends an editor action to the field; await polls until the listener
        // records a non-zero id.
        await(() -> action[0] != 0);
        assertEquals(0x20000001, action[0]);
    }
}
