package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import amazon.fluid.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeButtonTest {

    private static Activity example() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_FluidExample);
        activity.setContentView(R.layout.fluid_example);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The volume is set on a background thread that reports back through the main looper. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean shows(VolumeButton button, int drawable) {
        return button.getDrawable().getConstantState()
                == button.getContext().getDrawable(drawable).getConstantState();
    }

    @Test
    public void sliderInThePopupSetsTheMediaVolume() throws InterruptedException {
        Activity activity = example();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        VolumeButton button = activity.findViewById(R.id.fluid_example_volume);
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);

        button.performClick();
        assertEquals(1, clicks[0]);
        assertTrue(button.popupWindow.isShowing());
        VerticalSeekBar bar = button.popupWindow.getContentView().findViewById(R.id.volume_vertical_seekbar);
        bar.setProgress(20);
        await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 20 * 15 / 100);
        assertTrue(shows(button, R.drawable.fluid_example_volume_low));

        // The stream keeps at least 6: slider and icon follow the volume it kept.
        shadowOf(audio).setStreamMinVolume(6);
        bar.setProgress(10);
        await(() -> bar.getProgress() == 6 * 100 / 15);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shows(button, R.drawable.fluid_example_volume_medium));

        button.performClick();
        assertFalse(button.popupWindow.isShowing());
    }

    @Test
    public void verticalSeekBarMapsKeysAndTouchesToProgress() {
        VerticalSeekBar bar = example().findViewById(R.id.fluid_example_seek_bar);
        assertTrue(bar.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        assertEquals(60, bar.getProgress());
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(50, bar.getProgress());

        // Top is the maximum: a touch a quarter of the way down gives three quarters.
        bar.layout(0, 0, 20, 200);
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 50, 0));
        assertEquals(75, bar.getProgress());
    }

    private static long volumeThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("AsyncVolumeChanger.CallbackHandler")).count();
    }

    @Test
    public void popupGoesWhenTheButtonLeavesTheWindowAndSoDoItsVolumeThreads() throws InterruptedException {
        long threads = volumeThreads();
        Activity activity = example();
        VolumeButton button = activity.findViewById(R.id.fluid_example_volume);
        button.performClick();
        button.performClick();
        button.performClick();
        assertTrue(button.popupWindow.isShowing());

        ((ViewGroup) button.getParent()).removeView(button);
        assertFalse(button.popupWindow.isShowing());
        await(() -> volumeThreads() <= threads);
    }
}
