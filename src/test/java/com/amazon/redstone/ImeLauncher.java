package com.amazon.redstone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.inputmethod.LatinEngineBootstrap;
import com.amazon.inputmethod.keyboard.AuxiliaryKeyboardSwitcher;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the keyboard as the system does and shows what it sees; not a test (its name matches
 * none of Surefire's default includes):
 *
 *   mvn -B -ntp test -Dtest=ImeLauncher [-Dlauncher.out=target/keyboard.png] [-Dlauncher.width=720]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImeLauncher {
    @Test
    public void launch() throws Exception {
        final File out = new File(System.getProperty("launcher.out", "target/keyboard.png"));
        final int width = Integer.parseInt(System.getProperty("launcher.width", "720"));

        // The screen is as wide as asked (in px at mdpi) and as tall as a phone in portrait.
        RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + (width * 16 / 9) + "dp");
        final ImeHost host = ImeHost.start();
        final FireKeyboardService ime = host.ime;
        System.out.println("launcher: subtype=" + LatinEngineBootstrap.getInstance().getCurrentSubtype().getLocale()
                + " locale=" + LatinEngineBootstrap.getInstance().getCurrentLocale());
        System.out.println("launcher: input view shown=" + ime.isInputViewShown()
                + " input connection=" + (ime.getCurrentInputConnection() != null)
                + " editor inputType=0x" + Integer.toHexString(ime.getCurrentInputEditorInfo().inputType));
        final ViewGroup strip = host.inputView().findViewById(R.id.suggestions_view_placeholder);
        System.out.println("launcher: suggestion strip=" + (strip.getChildCount() == 0 ? "none"
                : strip.getChildAt(0).getClass().getSimpleName()) + " keyboard view="
                + AuxiliaryKeyboardSwitcher.getInstance().getKeyboardView().getClass().getSimpleName());
        final Keyboard keyboard = AuxiliaryKeyboardSwitcher.getInstance().getKeyboard();
        final StringBuilder keys = new StringBuilder();
        for (Key key : keyboard.getKeys()) {
            keys.append(key.getLabel() != null ? key.getLabel() : Integer.toString(key.getCode())).append(' ');
        }
        System.out.println("launcher: keyboard " + keyboard.width + "x" + keyboard.height + " keys: " + keys);

        final View view = host.inputView();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        final Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        final File dir = out.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("launcher: wrote " + out.getAbsolutePath() + " " + bitmap.getWidth() + "x"
                + bitmap.getHeight());
        host.stop();
    }
}
