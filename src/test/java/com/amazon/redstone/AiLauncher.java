/*
 * Drives the writing assistant from start to answer under Robolectric with native graphics,
 * printing each step instead of asserting. System properties choose the field text, the tone, the
 * PNG path and an optional server address. Without an address it starts an AiServer on a free
 * loopback port and publishes its address in the ai_server_host global setting before the keyboard
 * starts. Each step clicks the visible view of an id and then runs every looper. waitUntil polls
 * so replies from real server threads can arrive between steps.
 */
package com.amazon.redstone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.redstone.magicwrite.AnswerListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.ai.AiServer;

/**
 * Runs the writing assistant as a user would; not a test (its name matches none of Surefire's
 * default includes):
 *
 *   mvn -B -ntp test -Dtest=AiLauncher [-Dlauncher.text="i don't know what to do. see you"]
 *       [-Dlauncher.tone=PROFESSIONAL] [-Dlauncher.out=target/ai-answer.png] [-Dai.server.host=host:port]
 *
 * The keyboard starts on a text field holding launcher.text, signed in to a US account (the sign-in
 * stand-in's settings) and online; its first sentence is selected, the AI button pressed, the terms
 * agreed in their dialog, the tone's button pressed, and the answer (from the stand-in AI server
 * started on loopback, or the one at ai.server.host) shown, drawn to the PNG and put in place of
 * the sentence.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiLauncher {
    /**
     * Pairs of tone name and view id resource name; launcher.tone must match a first entry
     * exactly, case included.
     */
    private static final String[][] TONE_BUTTONS = {{"PROOFREAD", "proofread_button"}, {"IMPROVE", "rewrite_button"},
            {"PROFESSIONAL", "professional_button"}, {"CASUAL", "casual_button"}, {"SHORTEN", "concise_button"},
            {"WITTY", "witty_button"}, {"EMOJIFY", "emojify_button"}, {"KEYPOINTS", "keypoints_button"},
            {"ELABORATE", "elaborate_button"}};

    @Test
    public void launch() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String text = System.getProperty("launcher.text", "i don't know what to do. see you tomorrow");
        final String tone = System.getProperty("launcher.tone", "PROFESSIONAL");
        final File out = new File(System.getProperty("launcher.out", "target/ai-answer.png"));
        // Qualifiers are set before ImeHost.start so the keyboard's views inflate for a 720x1280
        // dp screen.
        RuntimeEnvironment.setQualifiers("w720dp-h1280dp");

        AiServer server = null;
        String address = System.getProperty("ai.server.host", "");
        if (address.isEmpty()) {
            // Port 0 lets the OS pick a free port; getAddress then yields the host:port string
            // written to the setting.
            server = new AiServer("127.0.0.1", 0);
            server.start();
            address = server.getAddress();
        }
        Settings.Global.putString(app.getContentResolver(), "ai_server_host", address);
        // The sign-in preferences: an account, a token, a marketplace and country US.
        app.getSharedPreferences("map_stand_in", Context.MODE_PRIVATE).edit().putString("account", "user")
                .putString("token", "token").putString("marketplace", "ATVPDKIKX0DER").putString("country", "US")
                .commit();
        final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The capabilities hold only INTERNET and are attached to the active network, so
        // connectivity checks see the device online.
        final NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);

        final ImeHost host = ImeHost.start();
        final AuxiliaryKeyboardSwitcher switcher = AuxiliaryKeyboardSwitcher.getInstance();
        host.editor.setText(text);
        // The selection ends just after the first period; for the default text the period is at
        // index 23, so end is 24 and "i don't know what to do." is selected. Text without a period
        // is selected whole.
        final int end = text.indexOf('.') < 0 ? text.length() : text.indexOf('.') + 1;
        host.editor.setSelection(0, end);
        // Reports the move from a caret at 0 to the range 0..end; -1 for both composing bounds
        // means no composing text.
        host.ime.onUpdateSelection(0, 0, 0, end, -1, -1);
        idle();
        final ViewGroup strip = host.inputView().findViewById(R.id.suggestions_view_placeholder);
        // The first child of the suggestion strip shows which bar the keyboard put there.
        System.out.println("ai-launcher: field=\"" + text + "\" selected=\"" + text.substring(0, end) + "\" bar="
                + strip.getChildAt(0).getClass().getSimpleName());

        click(host, R.id.gen_ai_button);
        // The terms dialog appears asynchronously, so this polls instead of checking once.
        waitUntil(() -> host.inputView().findViewById(R.id.ai_dialog_view).isShown());
        System.out.println("ai-launcher: terms dialog: "
                + ((TextView) shown(host.inputView(), R.id.ai_long_text_view)).getText());
        click(host, R.id.ai_long_agree_button);
        String button = null;
        // Keeps the id name of the matching tone; with no match, button stays null.
        for (String[] pair : TONE_BUTTONS) {
            button = pair[0].equals(tone) ? pair[1] : button;
        }
        System.out.println("ai-launcher: tones shown=" + switcher.isAiChangeToneActive() + ", pressing " + button);
        // getIdentifier resolves the id name to the id at run time.
        click(host, app.getResources().getIdentifier(button, "id", app.getPackageName()));
        waitUntil(switcher::isAiAnswerActive);
        final AnswerListView answers = shown(host.inputView(), R.id.ai_answer_list_view);
        System.out.println("ai-launcher: answer (" + answers.getResponse().getToneType() + ")=\""
                + answers.getResponse() + "\"");
        draw(host.inputView(), out);

        click(host, R.id.ai_replace_selection_button);
        // The replacement counts as done once the field no longer holds the starting text.
        waitUntil(() -> !host.editor.getText().toString().equals(text));
        System.out.println("ai-launcher: field after replace=\"" + host.editor.getText() + "\" undo button shown="
                + shown(host.inputView(), R.id.ai_undo_button).isShown());
        // Only a server started here is stopped; one given through ai.server.host is left alone.
        if (server != null) {
            server.stop();
        }
    }

    private static void draw(View view, File out) throws Exception {
        // Exactly 720 px wide and unbounded height, so the bitmap is as tall as the laid-out view
        // wants.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        final Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Taking the absolute file first gives a parent even for a bare relative name, so the
        // folders can be made.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("ai-launcher: wrote " + out.getAbsolutePath() + " " + bitmap.getWidth() + "x"
                + bitmap.getHeight());
    }

    /** The shown view of that id (several writing-help panels hold views of the same id). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T shown(View view, int id) {
        // A view that is not VISIBLE hides its whole subtree, so a visible child under a hidden
        // parent is never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return (T) view;
        }
        // Children are searched depth first in order, so the first visible match wins; null comes
        // back when none is found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    private static void click(ImeHost host, int id) {
        // Requires a visible view of that id; otherwise performClick is called on null and throws.
        shown(host.inputView(), id).performClick();
        idle();
    }

    private static void idle() {
        // Runs pending work on every looper whose thread is still alive, the main one and the
        // engine's included; loopers of finished threads are skipped.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, each advancing the main looper 50 ms and sleeping 50 ms of real time
        // for server threads, about 15 seconds in all.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The condition is checked once more after the last round, so success on that round is not
        // reported as a timeout.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
