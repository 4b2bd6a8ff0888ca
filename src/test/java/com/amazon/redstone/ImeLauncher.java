/*
 * Starts the keyboard service the way the system would, through ImeHost, then reports what it
 * shows. System properties choose the output file, the screen width, a subtype, the languages to
 * switch between, and text to type; each property is optional. Optional steps go through a Typist
 * bound to the host: the subtype change and language switching before the report, the typing after
 * it. The input view, with the text field above it after typing, is then drawn into one PNG, and
 * the service is stopped at the end.
 */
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
 *       [-Dlauncher.locale=en_GB] [-Dlauncher.languages=en_US,de_DE] [-Dlauncher.type="Hello world{enter}"]
 *
 * With launcher.type (the --type option) it presses the keys for that text through touch events
 * on the shown keyboard (key names in braces, see Typist), then prints the field's text and the
 * suggestions shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImeLauncher {
    @Test
    public void launch() throws Exception {
        final File out = new File(System.getProperty("launcher.out", "target/keyboard.png"));
        // Integer.parseInt throws NumberFormatException on a width that isn't a whole number,
        // before the keyboard is started.
        final int width = Integer.parseInt(System.getProperty("launcher.width", "720"));

        // The screen is as wide as asked (in px at mdpi) and as tall as a phone in portrait.
        RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + (width * 16 / 9) + "dp");
        // The qualifiers must be set before ImeHost.start so that the activity and service are
        // created with that screen; for width 720 the height is 720 * 16 / 9 = 1280 dp, and for
        // width 500 integer division gives 888.
        final ImeHost host = ImeHost.start();
        final FireKeyboardService ime = host.ime;
        final Typist typist = new Typist(host);
        // With an empty locale, the subtype the service started with is kept.
        final String locale = System.getProperty("launcher.locale", "");
        if (!locale.isEmpty()) {
            typist.switchSubtype(locale);
        }
        final String languages = System.getProperty("launcher.languages", "");
        if (!languages.isEmpty()) {
            // The list is split on commas with no trimming, so "en_US, de_DE" passes " de_DE" with
            // its leading space.
            typist.enableLanguageSwitching(languages.split(","));
        }
        System.out.println("launcher: subtype=" + LatinEngineBootstrap.getInstance().getCurrentSubtype().getLocale()
                + " locale=" + LatinEngineBootstrap.getInstance().getCurrentLocale());
        System.out.println("launcher: input view shown=" + ime.isInputViewShown()
                + " input connection=" + (ime.getCurrentInputConnection() != null)
                + " editor inputType=0x" + Integer.toHexString(ime.getCurrentInputEditorInfo().inputType));
        // The placeholder holds the suggestion strip as its first child; the output reads "none"
        // when the placeholder has no children.
        final ViewGroup strip = host.inputView().findViewById(R.id.suggestions_view_placeholder);
        System.out.println("launcher: suggestion strip=" + (strip.getChildCount() == 0 ? "none"
                : strip.getChildAt(0).getClass().getSimpleName()) + " keyboard view="
                + AuxiliaryKeyboardSwitcher.getInstance().getKeyboardView().getClass().getSimpleName());
        final Keyboard keyboard = AuxiliaryKeyboardSwitcher.getInstance().getKeyboard();
        final StringBuilder keys = new StringBuilder();
        for (Key key : keyboard.getKeys()) {
            // Keys with no label, such as some function keys, are printed by their numeric code
            // instead.
            keys.append(key.getLabel() != null ? key.getLabel() : Integer.toString(key.getCode())).append(' ');
        }
        System.out.println("launcher: keyboard " + keyboard.width + "x" + keyboard.height + " keys: " + keys);

        final String text = System.getProperty("launcher.type", "");
        if (!text.isEmpty()) {
            // Typing comes before measuring and drawing, so the image shows the keyboard and field
            // as they are after the text went in.
            typist.type(text);
            System.out.println("launcher: typed " + text);
            System.out.println("launcher: text field=\"" + typist.text() + "\"");
            System.out.println("launcher: suggestions=" + typist.suggestions());
        }

        final View view = host.inputView();
        // The width is forced to the chosen width and the height is left free, so the view takes
        // the height its own content needs; layout then places it at the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // After typing, the text field is drawn above the keyboard.
        final View field = text.isEmpty() ? null : host.editor;
        // Without typing no field is drawn, so fieldHeight stays 0 and the bitmap is exactly the
        // input view's height.
        int fieldHeight = 0;
        if (field != null) {
            field.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            field.layout(0, 0, field.getMeasuredWidth(), field.getMeasuredHeight());
            fieldHeight = field.getMeasuredHeight();
        }
        // The height adds both parts: a 100 px field over a 500 px input view gives a 600 px
        // image.
        final Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), fieldHeight + view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // The white fill shows through wherever the views draw nothing, so those areas aren't
        // transparent in the PNG.
        canvas.drawColor(android.graphics.Color.WHITE);
        if (field != null) {
            field.draw(canvas);
            // Shifting the canvas down by the field's height makes the input view draw below the
            // field rather than over it.
            canvas.translate(0, fieldHeight);
        }
        view.draw(canvas);
        // getAbsoluteFile gives a relative path such as target/keyboard.png a parent, and mkdirs
        // creates it if it is missing.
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
