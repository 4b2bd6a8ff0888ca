/*
 * Renders the settings screen to a PNG and prints its preference tree. It reads option pairs from
 * the args system property and registers the first input-method service, with its first subtype
 * current. It then opens the declared settings activity, optionally with a fragment extra, and
 * measures, lays out and draws the window's decor view into a 480×960 bitmap. Native graphics mode
 * makes the draw produce real pixels, and the config qualifier fixes the screen size used to
 * choose resources.
 */
package com.amazon.redstone.settings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (Surefire's default includes skip it): opens the settings screen as the system's
 * input-method settings do, prints its preferences and writes a PNG of it.
 *
 *   mvn -q test -Dtest=SettingsLauncher -Dargs="--out target/settings.png"
 *
 * "--fragment com.amazon.redstone.contentsupport.DictionarySettingsFragment" opens that screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class SettingsLauncher {

    @Test
    public void launch() throws Exception {
        // A missing or empty property splits to one empty string, so the loop never runs. Words
        // are read in pairs: unknown flags and a trailing unpaired word are ignored, and a
        // repeated flag keeps its last value. For example, "--out a.png --fragment X" sets both,
        // while "--out" alone keeps the default path.
        final String[] args = System.getProperty("args", "").trim().split("\\s+");
        String out = "target/settings.png";
        String fragment = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--out")) {
                out = args[i + 1];
            } else if (args[i].equals("--fragment")) {
                fragment = args[i + 1];
            }
        }
        final Context context = RuntimeEnvironment.getApplication();
        // The first service answering the input-method action, read with metadata so its subtypes
        // and settings activity are known.
        final ResolveInfo service = context.getPackageManager().queryIntentServices(
                new Intent("android.view.InputMethod"), PackageManager.GET_META_DATA).get(0);
        final InputMethodInfo imi = new InputMethodInfo(context, service);
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(imi));
        shadowOf(imm).setCurrentInputMethodSubtype(imi.getSubtypeAt(0));

        final Intent intent = new Intent().setClassName(context, imi.getSettingsActivity());
        // Without the extra, the activity shows its default settings fragment.
        if (fragment != null) {
            intent.putExtra(android.preference.PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment);
        }
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final android.app.Fragment shown = activity.getFragmentManager().findFragmentById(com.amazon.redstone.R.id.frame);
        System.out.println("settings: " + activity.getTitle() + ", showing " + shown.getClass().getName());
        // Only a PreferenceFragment has a tree to print; any other fragment is reported by class
        // name alone.
        if (shown instanceof PreferenceFragment) {
            print(((PreferenceFragment) shown).getPreferenceScreen(), "  ");
        }

        final View root = activity.getWindow().getDecorView();
        // Measures at exactly the bitmap's 480×960 pixels; layout has to follow measure before
        // draw, or the views would have no size to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 960);
        final Bitmap bitmap = Bitmap.createBitmap(480, 960, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final File file = new File(out);
        // Resolving to an absolute path first gives a bare file name a parent directory; a
        // relative name with no directory part has a null parent.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect; the try-with-resources block
            // closes the stream even if writing fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }

    /**
     * Depth-first: each nesting level indents two more spaces, the summary appears in parentheses
     * only when non-null, and disabled rows are marked.
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            final Preference pref = group.getPreference(i);
            System.out.println(indent + pref.getKey() + ": " + pref.getTitle()
                    + (pref.getSummary() != null ? " (" + pref.getSummary() + ")" : "")
                    + (pref.isEnabled() ? "" : " [disabled]"));
            if (pref instanceof PreferenceGroup) {
                print((PreferenceGroup) pref, indent + "  ");
            }
        }
    }
}
