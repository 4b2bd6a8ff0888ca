package com.amazon.redstone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.dictation.auth.MapClient;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.amazon.redstone.magicwrite.AnswerListView;
import com.amazon.redstone.magicwrite.ChangeToneHelper;
import com.amazon.textinput.engine.EngineHarness;
import com.amazon.textinput.engine.LanguageEngineManager;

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

import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Writing help on the keyboard of an AI locale (en_US, the sibyl engine): a tone picked for the
 * selected text is sent to the AI service (the stand-in on loopback) and its answer is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class WritingHelpTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AiServer server;

    @Before
    public void setUp() throws Exception {
        // the sign-in client and the engine an earlier test's service left are started afresh
        ReflectionHelpers.setStaticField(MapClient.class, "instance", null);
        EngineHarness.resetEngines(Locale.US);
        server = new AiServer("127.0.0.1", 0);
        server.start();
        Settings.Global.putString(app.getContentResolver(), "ai_server_host", server.getAddress());
        app.getSharedPreferences("map_stand_in", Context.MODE_PRIVATE).edit()
                .putString("account", "user").putString("token", "token").commit();
    }

    @After
    public void tearDown() {
        server.stop();
        ReflectionHelpers.setStaticField(MapClient.class, "instance", null);
        LanguageEngineManager.getInstance().resetEnginesForInput();
    }

    @Test
    public void aToneRequestReachesTheServiceAndItsAnswerIsShown() throws Exception {
        // online, on a device with the stylus graphics, whose input view holds every view the AI flow switches
        shadowOf(app.getPackageManager()).setSystemFeature("com.fireos.sdk.amazon_stylus_graphics", true);
        final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
        AuxiliaryKeyboardSwitcher.getInstance().setInputViewLayout(R.layout.input_view);
        final ImeHost host = ImeHost.start();
        host.editor.setText("i don't know what to do");
        host.editor.setSelection(0, host.editor.length());

        ChangeToneHelper.getInstance().professional();
        final AuxiliaryKeyboardSwitcher switcher = AuxiliaryKeyboardSwitcher.getInstance();
        runUntil(switcher::isAiAnswerActive);
        final AnswerListView answers = switcher.getAiAnswerView().findViewById(R.id.ai_answer_list_view);
        assertEquals("I do not know what to do.", answers.getResponse().toString());

        // the answer replaces the selected text, and undo puts the text back
        switcher.getAiAnswerView().findViewById(R.id.ai_replace_selection_button).performClick();
        runUntil(() -> host.editor.getText().toString().equals("I do not know what to do."));
        ChangeToneHelper.getInstance().undo();
        runUntil(() -> host.editor.getText().toString().equals("i don't know what to do"));
    }

    /** Runs the loopers (the engine's and the main one) until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (IllegalStateException quitting) {
                        // a looper that is shutting down has nothing more to run
                    }
                }
            }
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
