/*
 * Drives each library widget once in a single Robolectric test and prints each outcome through
 * say, which puts a fixed tag before every line. The test runs top to bottom on one activity: it
 * inflates the example layout, works each widget in turn, idles the main looper wherever widgets
 * post work, and finally draws the whole window into a bitmap. Order matters in two places. The
 * cover's click chooser must run before the volume popup. The preference fragment must be attached
 * before the anchor positions and list padding are read.
 */
package amazon.fluid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ToggleButton;

import amazon.fluid.preference.PaddedPreferenceFragment;
import amazon.fluid.widget.AnchorLayout;
import amazon.fluid.widget.ClickableItem;
import amazon.fluid.widget.CoverStateContainer;
import amazon.fluid.widget.DownloadedToggle;
import amazon.fluid.widget.FloatingActionButton;
import amazon.fluid.widget.MarketBadge;
import amazon.fluid.widget.NoInvisibleImageView;
import amazon.fluid.widget.ProgressBadge;
import amazon.fluid.widget.RowStateContainer;
import amazon.fluid.widget.State2;
import amazon.fluid.widget.TitledState;
import amazon.fluid.widget.VerticalSeekBar;
import amazon.fluid.widget.VolumeButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The widget library's example: every widget of amazon.fluid on one screen (layout fluid_example,
 * theme Theme.FluidExample), each driven once, what happened printed, and the screen written to
 * target/fluid-example.png. Run it with {@code mvn -B -ntp test -Dtest=FluidExample}; plain
 * {@code mvn test} skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h500dp-xhdpi")
public class FluidExample {

    /** The preference screen the example shows under the widgets. */
    public static class ExamplePreferences extends PaddedPreferenceFragment {
        /**
         * Builds the preference screen in code: one checkbox, checked from the start, is added and
         * the screen is handed to the fragment. The example later reads this fragment's list top
         * padding.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            CheckBoxPreference wifiOnly = new CheckBoxPreference(getActivity());
            wifiOnly.setTitle("Download over Wi-Fi only");
            wifiOnly.setChecked(true);
            screen.addPreference(wifiOnly);
            setPreferenceScreen(screen);
        }
    }

    /**
     * Formats with String.format, so args must match the format's placeholders or an
     * IllegalFormatException is thrown.
     */
    private static void say(String format, Object... args) {
        System.out.println("fluid example: " + String.format(format, args));
    }

    /**
     * Runs the tasks already queued on the main looper, so work the widgets post has happened
     * before the next read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // Not in touch mode, as with a D-pad or keyboard, so the accessible click chooser shows.
        new Instrumentation().setInTouchMode(false);
        // The theme is set before setup() creates the activity, so the example's styles apply when
        // the layout is inflated.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.Theme_FluidExample);
        Activity activity = controller.setup().get();
        activity.setContentView(R.layout.fluid_example);

        FloatingActionButton fab = activity.findViewById(R.id.fluid_example_fab);
        fab.setOnClickListener(v -> say("floating action button clicked"));
        // performClick runs the listener just set synchronously, so its line prints before the
        // button's report.
        fab.performClick();
        // A focus event filled in by the button itself gives the text a screen reader would speak.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        fab.onPopulateAccessibilityEvent(event);
        say("floating action button: diameter %d px, circle #%08X, elevation %.0f px, spoken %s",
                fab.getDiameter(), fab.getCircleColor(), fab.getFloatingActionButtonElevation(), event.getText());

        VerticalSeekBar seekBar = activity.findViewById(R.id.fluid_example_seek_bar);
        // Only the key handler is called, with a down event, so the bar's own D-pad handling moves
        // the progress. The 50 in the message is fixed text; only the number after it is read from
        // the bar.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        say("vertical seek bar: D-pad up, 50 -> %d", seekBar.getProgress());

        activity.findViewById(R.id.fluid_example_toggle_c).performClick();
        // ToggleGroup is package-private in the library: a user reads its checked toggle off the toggles.
        ViewGroup toggles = activity.findViewById(R.id.fluid_example_toggles);
        // Collects the resource entry name of every checked toggle, each preceded by a space. If
        // only C is checked, the line ends "checked fluid_example_toggle_c"; if none is checked,
        // it ends at "checked".
        StringBuilder checked = new StringBuilder();
        for (int i = 0; i < toggles.getChildCount(); i++) {
            if (((ToggleButton) toggles.getChildAt(i)).isChecked()) {
                checked.append(' ').append(activity.getResources().getResourceEntryName(toggles.getChildAt(i).getId()));
            }
        }
        say("toggle group: C clicked, checked%s", checked);

        DownloadedToggle downloaded = activity.findViewById(R.id.fluid_example_downloaded);
        downloaded.setOnToggleListener((source, all) -> say("downloaded toggle: %s", all ? "All" : "Downloaded"));
        // Clicks the inner view with the id DownloadedToggle.downloadedToggleId, which is what
        // fires the listener set just above; its all argument picks the printed word.
        downloaded.findViewById(DownloadedToggle.downloadedToggleId).performClick();

        NoInvisibleImageView noInvisible = activity.findViewById(R.id.fluid_example_no_invisible);
        noInvisible.setVisibility(View.INVISIBLE);
        // The visibility is read right after asking for INVISIBLE, and anything but GONE prints
        // "?". The view is then made visible again so it appears in the screenshot.
        say("no-invisible image view: INVISIBLE gives %s", noInvisible.getVisibility() == View.GONE ? "GONE" : "?");
        noInvisible.setVisibility(View.VISIBLE);

        CoverStateContainer cover = activity.findViewById(R.id.fluid_example_cover);
        cover.setCover(new ColorDrawable(activity.getColor(R.color.fluid_example_cover)));
        // States are keyed by resource id. Here the HD item gets a click listener and a
        // description, and the two progress badges get 40 of 100 and 70 of 100.
        ClickableItem hd = new ClickableItem(R.id.f_state_hd);
        hd.setClickListener(v -> say("cover: hd badge clicked"));
        hd.setContentDescription("HD");
        ProgressBadge reading = new ProgressBadge(R.id.f_state_content_progress);
        reading.setMax(100);
        reading.setProgress(40);
        ProgressBadge download = new ProgressBadge(R.id.f_state_action_progress);
        download.setMax(100);
        download.setProgress(70);
        for (State2 state : Arrays.asList(new State2(R.id.f_state_new), reading, new State2(R.id.f_state_readable),
                hd, new MarketBadge(R.id.f_state_prime), new TitledState(R.id.f_state_ready_now), download)) {
            cover.getStateFactory().addState(state);
        }
        // The idle lets the added states get their views before the child count and description
        // are read.
        idle();
        AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
        cover.onInitializeAccessibilityNodeInfo(info);
        // One child is the cover image, so the badge count is the child count minus one.
        say("cover state container: %d badges, spoken \"%s\"", cover.getChildCount() - 1, info.getContentDescription());

        cover.setOnClickListener(v -> say("cover clicked"));
        cover.performClick();
        // The cover's click opens an alert dialog here, read back through Robolectric's shadow;
        // item 1, the second entry, is then chosen.
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        say("accessible click listener: \"%s\" offers %s", chooser.getTitle(), Arrays.toString(chooser.getItems()));
        chooser.clickOnItem(1);

        // (The popup window puts the screen in touch mode, so the chooser above comes first.)
        AudioManager audio = activity.getSystemService(AudioManager.class);
        VolumeButton volume = activity.findViewById(R.id.fluid_example_volume);
        volume.performClick();
        // The slider is found inside the application's latest popup window by its
        // volume_vertical_seekbar id.
        VerticalSeekBar slider = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.volume_vertical_seekbar);
        slider.setProgress(60);
        // The media volume may not follow the slider at once, so this polls until it reads 9,
        // sleeping 10 ms and idling each time. After 200 tries, about two seconds, it stops and
        // prints whatever volume was reached.
        for (int i = 0; i < 200 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 9; i++) {
            Thread.sleep(10);
            idle();
        }
        say("volume button: popup slider at %d%%, media volume %d of %d",
                slider.getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC),
                audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Closes the popup before the remaining widgets are driven.
        volume.dismissPopup();

        RowStateContainer row = activity.findViewById(R.id.fluid_example_row);
        // The row gets the same treatment as the cover: a cover image, then five states, with the
        // count subtitled "3 parts" and the reading progress at 85 of 100.
        row.setCover(new ColorDrawable(activity.getColor(R.color.fluid_example_cover)));
        TitledState count = new TitledState(R.id.f_state_count);
        count.setSubtitle("3 parts");
        ProgressBadge rowReading = new ProgressBadge(R.id.f_state_content_progress);
        rowReading.setMax(100);
        rowReading.setProgress(85);
        for (State2 state : Arrays.asList(new State2(R.id.f_state_sample), new ClickableItem(R.id.f_state_hd),
                new MarketBadge(R.id.f_state_prime), rowReading, count)) {
            row.getStateFactory().addState(state);
        }
        idle();
        info = AccessibilityNodeInfo.obtain();
        row.onInitializeAccessibilityNodeInfo(info);
        // The count here comes from getStates() rather than from child views.
        say("row state container: %d states, spoken \"%s\"", row.getStates().size(), info.getContentDescription());

        AnchorLayout anchor = activity.findViewById(R.id.fluid_example_anchor);
        ExamplePreferences preferences = new ExamplePreferences();
        // commitNow attaches the fragment at once so its view exists, and the idle runs pending
        // main-thread work before sizes and positions are read.
        activity.getFragmentManager().beginTransaction().add(R.id.fluid_example_preferences, preferences).commitNow();
        idle();
        View corner = activity.findViewById(R.id.fluid_example_anchor_corner);
        View centre = activity.findViewById(R.id.fluid_example_anchor_centre);
        say("anchor layout %dx%d: right/bottom child at (%d,%d), middle/middle child at (%d,%d)",
                anchor.getWidth(), anchor.getHeight(), corner.getLeft(), corner.getTop(), centre.getLeft(), centre.getTop());
        say("padded preference fragment: list top padding %d px",
                preferences.getView().findViewById(android.R.id.list).getPaddingTop());

        View screen = activity.getWindow().getDecorView();
        // The decor view is drawn into an ARGB_8888 bitmap of its own size; native graphics mode
        // makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/fluid-example.png");
        // Quality 100 is ignored for PNG, which is lossless. The stream is closed even if compress
        // throws. The target directory must already exist, or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("screen written to %s (%dx%d)", png.getPath(), bitmap.getWidth(), bitmap.getHeight());
    }
}
