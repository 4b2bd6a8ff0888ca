/*
 * Tests the writing assistant through the keyboard service started by ImeHost. setUp drops the
 * process-wide sign-in client, starts an AiServer on a free loopback port, stores its address in
 * ai_server_host, writes US sign-in preferences, declares a system feature and marks the network
 * online. tearDown stops the server, drops the sign-in client again and resets the engines so
 * nothing carries into the next test. Each test calls start, then drives the keyboard with select,
 * click and waitUntil. find and click pick the visible copy of an id, since several panels share
 * ids.
 */
package com.amazon.redstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amazon.dictation.auth.MapClient;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.redstone.magicwrite.AICandidateBar;
import com.amazon.redstone.magicwrite.AITooltip;
import com.amazon.redstone.magicwrite.AnswerListView;
import com.amazon.redstone.magicwrite.ChangeToneHelper;
import com.amazon.textinput.engine.LanguageEngineManager;
import com.amazon.textinput.engine.latinime.tadashi.TadashiClient;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import standin.ai.AiServer;

/**
 * The writing assistant through the keyboard service as the host starts it, behind its gates: a
 * signed-in account of the US marketplace and country (the sign-in stand-in's settings), the en_US
 * keyboard, a plain text field, the terms agreed through the app's own dialog, online, and the
 * stand-in AI server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AiWritingAssistantTest {
    /**
     * Lowercase and without a period; the asserted professional answer capitalises it, expands
     * "don't" and adds the period.
     */
    private static final String SENTENCE = "i don't know what to do";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AuxiliaryKeyboardSwitcher switcher = AuxiliaryKeyboardSwitcher.getInstance();
    /**
     * A new server is started for each test and stopped in tearDown.
     */
    private AiServer server;
    private ImeHost host;

    @Before
    public void setUp() throws Exception {
        // Done before signIn writes the preferences, so no client left from an earlier test is
        // reused.
        resetSignIn();
        server = new AiServer("127.0.0.1", 0);
        server.start();
        Settings.Global.putString(app.getContentResolver(), "ai_server_host", server.getAddress());
        signIn("ATVPDKIKX0DER", "US");
        shadowOf(app.getPackageManager()).setSystemFeature("com.fireos.sdk.amazon_stylus_graphics", true);
        setOnline(true);
    }

    @After
    public void tearDown() {
        server.stop();
        resetSignIn();
        // The engine keeps state across input sessions; the timeout case resets it the same way
        // after changing the server address.
        LanguageEngineManager.getInstance().resetEnginesForInput();
    }

    @Test
    public void aToneRewritesTheSelectedSentenceAndReplacesIt() {
        start(SENTENCE, true);
        agreeToTerms();
        click(R.id.professional_button);
        // The request is still outstanding right after the click, so the waiting view shows;
        // waitUntil then gives the server real time to answer.
        assertTrue(switcher.isAiWaitingActive());
        waitUntil(switcher::isAiAnswerActive);
        final AnswerListView answers = find(R.id.ai_answer_list_view);
        assertEquals("I do not know what to do.", answers.getResponse().toString());

        click(R.id.ai_copy_button);
        final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying reaches the clipboard asynchronously, so its contents are polled.
        waitUntil(() -> clipboard.hasPrimaryClip()
                && "I do not know what to do.".equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
        click(R.id.ai_try_again_button);
        assertTrue(switcher.isAiWaitingActive());
        waitUntil(switcher::isAiAnswerActive);

        click(R.id.ai_replace_selection_button);
        // The answer panel closes at once, but the text is replaced later, hence the wait.
        assertFalse(switcher.isAiAnswerActive());
        waitUntil(() -> host.editor.getText().toString().equals("I do not know what to do."));
        assertTrue(ChangeToneHelper.getInstance().isUndoToastShowing());
    }

    @Test
    public void undoOnTheAiBarPutsTheReplacedTextBack() {
        start(SENTENCE, true);
        agreeToTerms();
        click(R.id.casual_button);
        waitUntil(switcher::isAiAnswerActive);
        click(R.id.ai_replace_selection_button);
        // After a replace the undo button appears on the AI bar; the casual answer keeps the
        // contraction "don't".
        waitUntil(() -> find(R.id.ai_undo_button).getVisibility() == View.VISIBLE);
        assertEquals("I don't know what to do.", host.editor.getText().toString());

        click(R.id.ai_undo_button);
        // Undo must both restore the original text and hide the undo button again.
        waitUntil(() -> host.editor.getText().toString().equals(SENTENCE)
                && find(R.id.ai_undo_button).getVisibility() != View.VISIBLE);
    }

    @Test
    public void eachErrorShowsItsDialog() throws Exception {
        // an empty field: not enough text; the terms' long message is gone from the later dialog
        start("", false);
        agreeToTerms();
        click(R.id.gen_ai_button);
        waitUntil(this::dialogShown);
        assertDialog(R.id.ai_dialog_one_button, "Not enough text.");
        // Once the terms are agreed, later dialogs leave the long terms message GONE.
        assertEquals(View.GONE, find(R.id.ai_long_message_view).getVisibility());
        click(R.id.ai_one_ok_button);
        assertFalse(dialogShown());

        // text, but no selection by the time a tone is asked for
        host.editor.setText(SENTENCE);
        select(0, SENTENCE.length());
        click(R.id.gen_ai_button);
        idle();
        // The selection exists when the AI button opens the tones and collapses to a caret before
        // a tone is pressed.
        select(SENTENCE.length(), SENTENCE.length());
        click(R.id.witty_button);
        waitUntil(this::dialogShown);
        assertDialog(R.id.ai_dialog_one_button, "No text selected.");
        click(R.id.ai_one_ok_button);

        // more words than the service takes
        host.editor.setText(SENTENCE.replace(" ", " word ").repeat(60));
        select(0, host.editor.length());
        click(R.id.gen_ai_button);
        waitUntil(this::dialogShown);
        assertDialog(R.id.ai_dialog_one_button, "The selected text is too long.");
        click(R.id.ai_one_ok_button);

        // offline: try again goes back to the tones
        host.editor.setText(SENTENCE);
        select(0, SENTENCE.length());
        click(R.id.gen_ai_button);
        idle();
        // Going offline after the tones are shown but before a tone is pressed; click idles, so
        // the dialog is already up for the next line.
        setOnline(false);
        click(R.id.rewrite_button);
        assertDialog(R.id.ai_dialog_two_buttons, "You're not connected.");
        // Try again leaves the error for the tones, and the keyboard button then leaves the tones.
        click(R.id.ai_two_try_again_button);
        assertTrue(switcher.isAiChangeToneActive());
        click(R.id.ai_keyboard_button);
        assertFalse(switcher.isAiChangeToneActive());

        // a service that never answers: the request times out
        setOnline(true);
        // A socket with a backlog of 1 on loopback accepts the connection but never reads or
        // replies, so the request can only time out; it must stay open until the dialog shows.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Settings.Global.putString(app.getContentResolver(), "ai_server_host", "127.0.0.1:" + silent.getLocalPort());
            // Resetting the engines and restarting input makes the keyboard pick up the new
            // address.
            LanguageEngineManager.getInstance().resetEnginesForInput();
            host.inputMethod.restartInput(host.editor.onCreateInputConnection(new EditorInfo()), editorInfo(0));
            idle();
            select(0, SENTENCE.length());
            click(R.id.gen_ai_button);
            waitUntil(this::dialogShown);
        }
        assertDialog(R.id.ai_dialog_two_buttons, "This is taking a while.");
    }

    @Test
    public void withAScreenReaderTheAnswerReplacesTheCachedSelection() {
        final AccessibilityManager am = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Accessibility and touch exploration both enabled, as with a screen reader running.
        shadowOf(am).setEnabled(true);
        shadowOf(am).setTouchExplorationEnabled(true);
        start(SENTENCE, true);
        agreeToTerms();
        click(R.id.professional_button);
        // the text was cached before the waiting view; the reader's focus moving off the field
        // drops the selection, and the cached text is selected again for the answer
        assertTrue(switcher.isAiWaitingActive());
        // Collapsing the selection while waiting stands for the focus move that drops it.
        select(SENTENCE.length(), SENTENCE.length());
        waitUntil(switcher::isAiAnswerActive);
        // The cached range 0..length is selected again once the answer arrives.
        assertEquals(0, host.editor.getSelectionStart());
        assertEquals(SENTENCE.length(), host.editor.getSelectionEnd());
        click(R.id.ai_replace_selection_button);
        waitUntil(() -> host.editor.getText().toString().equals("I do not know what to do."));
    }

    @Test
    public void theTooltipShowsUntilItsOkIsPressed() {
        start(SENTENCE, false);
        // Advances the main looper's clock ten seconds so delayed posts, the tooltip's included,
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        final PopupWindow tooltip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tooltip.isShowing() && tooltip.getContentView() instanceof AITooltip);
        tooltip.getContentView().findViewById(R.id.ok_button).performClick();
        assertFalse(tooltip.isShowing());

        host.inputMethod.restartInput(host.editor.onCreateInputConnection(new EditorInfo()), editorInfo(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(aiBarShown());
        // The latest popup is still the dismissed one, so no second tooltip was shown after its
        // OK.
        assertSame(tooltip, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void aFieldOrAnAccountOutsideTheGatesShowsNoAiBar() {
        start(SENTENCE, false);
        assertTrue(aiBarShown());

        // A password variation of a text field falls outside the gates.
        host.inputMethod.restartInput(host.editor.onCreateInputConnection(new EditorInfo()),
                editorInfo(InputType.TYPE_TEXT_VARIATION_PASSWORD));
        idle();
        assertFalse(aiBarShown());

        // Another marketplace and country fall outside the gates.
        signIn("A1F83G8C2ARO7P", "GB");
        host.inputMethod.restartInput(host.editor.onCreateInputConnection(new EditorInfo()), editorInfo(0));
        idle();
        assertFalse(aiBarShown());

        // Token, marketplace and country are present but the account is removed, which also hides
        // the bar.
        app.getSharedPreferences("map_stand_in", Context.MODE_PRIVATE).edit().clear().commit();
        signIn("ATVPDKIKX0DER", "US");
        app.getSharedPreferences("map_stand_in", Context.MODE_PRIVATE).edit().remove("account").commit();
        host.inputMethod.restartInput(host.editor.onCreateInputConnection(new EditorInfo()), editorInfo(0));
        idle();
        assertFalse(aiBarShown());
    }

    @Test
    public void theAnswerSurvivesARotation() {
        start(SENTENCE, true);
        agreeToTerms();
        click(R.id.professional_button);
        waitUntil(switcher::isAiAnswerActive);
        final Configuration conf = new Configuration(app.getResources().getConfiguration());
        conf.orientation = Configuration.ORIENTATION_LANDSCAPE;
        final View before = host.inputView();
        host.ime.onConfigurationChanged(conf);
        idle();
        // The change rebuilds the input view, yet the answer panel and its response carry over.
        assertNotSame(before, host.inputView());
        assertTrue(switcher.isAiAnswerActive());
        final AnswerListView answers = find(R.id.ai_answer_list_view);
        assertEquals("I do not know what to do.", answers.getResponse().toString());
    }

    @Test
    public void aRewriteAnsweredWithMoreMembersThanItsOutputIsTaken() {
        // Calls the private parser directly: a JSON object with an extra "model" member must still
        // yield its "output".
        final TadashiClient client = new TadashiClient(app);
        assertEquals("Hi.", ReflectionHelpers.callInstanceMethod(client,
                "processJsonResultFromTadashiChangeToneService",
                ReflectionHelpers.ClassParameter.from(String.class, "{\"output\":\"Hi.\",\"model\":\"v2\"}")));
    }

    // ---------------------------------------------------------------------------------- helpers

    private void start(String text, boolean selected) {
        host = ImeHost.start();
        host.editor.setText(text);
        // Without a selection the caret goes to the end of the text.
        select(selected ? 0 : text.length(), text.length());
        idle();
    }

    /** Selects in the field and tells the keyboard, as the system does. */
    private void select(int start, int end) {
        // The old selection is read before it changes so onUpdateSelection gets the real old and
        // new ranges.
        final int oldStart = host.editor.getSelectionStart();
        final int oldEnd = host.editor.getSelectionEnd();
        host.editor.setSelection(start, end);
        host.ime.onUpdateSelection(oldStart, oldEnd, start, end, -1, -1);
        idle();
    }

    /** The AI button, then the terms dialog's agree button: the tones are shown. */
    private void agreeToTerms() {
        assertTrue(aiBarShown());
        click(R.id.gen_ai_button);
        waitUntil(this::dialogShown);
        assertEquals(View.VISIBLE, find(R.id.ai_long_message_view).getVisibility());
        click(R.id.ai_long_agree_button);
        // Agreeing stores MAGIC_WRITE_TERM_OF_USE in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("MAGIC_WRITE_TERM_OF_USE", false));
        assertTrue(switcher.isAiChangeToneActive());
    }

    private boolean dialogShown() {
        return host.inputView().findViewById(R.id.ai_dialog_view).getVisibility() == View.VISIBLE;
    }

    private boolean aiBarShown() {
        final ViewGroup strip = host.inputView().findViewById(R.id.suggestions_view_placeholder);
        // The AI bar counts as shown only as the strip's first child and only when VISIBLE.
        return strip.getChildCount() > 0 && strip.getChildAt(0) instanceof AICandidateBar
                && strip.getChildAt(0).getVisibility() == View.VISIBLE;
    }

    private void assertDialog(int layoutId, String mainText) {
        assertTrue(dialogShown());
        final ViewGroup layout = find(layoutId);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // One-button and two-button dialog layouts hold their main text in different views.
        final int textId = layoutId == R.id.ai_dialog_one_button ? R.id.main_text_view_one_button
                : R.id.main_text_view_two_buttons;
        assertEquals(mainText, ((TextView) find(textId)).getText().toString());
    }

    /** A view of the input view that is shown (several AI panels have views of the same id). */
    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        final View found = findShown(host.inputView(), id);
        // With no visible copy it falls back to findViewById, so callers can check the visibility
        // of a hidden view such as the undo button.
        return (T) (found != null ? found : host.inputView().findViewById(id));
    }

    private static View findShown(View view, int id) {
        // A hidden view hides its subtree; the first visible match in depth-first order wins, else
        // null.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void click(int id) {
        final View view = find(id);
        // A failed check names the resource entry of the id that was not shown.
        assertTrue("not shown: " + app.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
        idle();
    }

    private static EditorInfo editorInfo(int variation) {
        final EditorInfo ei = new EditorInfo();
        // A text class plus the variation; 0 gives a plain text field.
        ei.inputType = InputType.TYPE_CLASS_TEXT | variation;
        ei.packageName = "com.example.host";
        return ei;
    }

    private void signIn(String marketplace, String country) {
        app.getSharedPreferences("map_stand_in", Context.MODE_PRIVATE).edit().putString("account", "user")
                .putString("token", "token").putString("marketplace", marketplace).putString("country", country)
                .commit();
    }

    /** The sign-in client is process-wide: a client left by an earlier test is dropped. */
    private static void resetSignIn() {
        // Nulling the static instance forces the next use to build a client from the current
        // preferences.
        ReflectionHelpers.setStaticField(MapClient.class, "instance", null);
    }

    private void setOnline(boolean online) {
        final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When offline the capabilities stay empty, so INTERNET is absent.
        final NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Registered callbacks are told too, so listeners react at once and not only on their next
        // check.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (online) {
                callback.onAvailable(cm.getActiveNetwork());
            } else {
                callback.onLost(cm.getActiveNetwork());
            }
        }
        idle();
    }

    /** Runs what the main thread and the engine's thread have to do. */
    static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Waits (the clock moving on, the server answering) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails with a plain AssertionError when the condition still does not hold after about 15
        // seconds.
        assertTrue(condition.getAsBoolean());
    }
}
