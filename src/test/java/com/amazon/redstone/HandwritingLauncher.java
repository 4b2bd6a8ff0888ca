/*
 * Drives the handwriting pad once under Robolectric and saves what it shows. Stylus features and
 * the pen settings are set before the keyboard host starts, and the recognition manager is primed
 * with the word before the pad is opened. The window is laid out by hand, two strokes go to
 * whichever writing view is visible, and the input view is drawn once right after the strokes and
 * once after the field receives text. The two pictures are stacked into one PNG and the committed
 * text is printed.
 */
package com.amazon.redstone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.StylusSurfaceView;
import android.view.View;
import android.widget.EditText;

import com.amazon.android.stylus.AmazonHWRManager;
import com.amazon.redstone.handwriting.HandwritingKeyboardView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (its name matches none of Surefire's includes): writes a word on the writing pad of
 * a stylus device and prints the committed text and a picture of the pad.
 *
 *   mvn -B -ntp test -Dtest=HandwritingLauncher -Dword=hello -Dout=target/handwriting.png
 *       [-Dwidth=0..2] [-Dcolor=0..7]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingLauncher {

    @Test
    public void launch() throws Exception {
        String word = System.getProperty("word", "hello");
        File out = new File(System.getProperty("out", "target/handwriting.png"));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(AmazonHWRManager.FEATURE, true);
        // The stylus graphics and optimisation features are declared alongside the handwriting
        // one; HandwritingTest passes the optimisation feature only for its predictive-touch test.
        shadowOf(app.getPackageManager()).setSystemFeature("com.fireos.sdk.amazon_stylus_graphics", true);
        shadowOf(app.getPackageManager()).setSystemFeature("com.fireos.sdk.stylus_optimisation", true);
        // The device's stylus settings: pen-up timeout, stroke width (0-2) and colour (0-7) indexes.
        Settings.Secure.putInt(app.getContentResolver(), "stylus_hwr_timeout", 1000);
        // parseInt throws on a non-numeric width or colour property; the 0-2 and 0-7 ranges are
        // not checked here.
        Settings.Secure.putInt(app.getContentResolver(), "stylus_stroke_width_index",
                Integer.parseInt(System.getProperty("width", "1")));
        Settings.Secure.putInt(app.getContentResolver(), "stylus_stroke_color_index",
                Integer.parseInt(System.getProperty("color", "0")));

        ImeHost host = ImeHost.start();
        EditText editor = host.editor;
        FireKeyboardService ime = host.ime;

        AmazonHWRManager hwr = AmazonHWRManager.getInstance(app);
        // The next recognition yields the word, with the word and its upper-case form as
        // alternates, e.g. hello and HELLO.
        hwr.setRecognitionResult(word, new String[][] {{word, word.toUpperCase()}});
        // The same code HandwritingTest sends before asserting that the writing pad is active; the
        // idle then runs the switch.
        ime.onCodeInput(-24, -1, -1, false);
        shadowOf(Looper.getMainLooper()).idle();

        View root = ime.getWindow().getWindow().getDecorView();
        // Views have no size until measured and laid out, and the pad lookup and stroke
        // coordinates below need real widths.
        layOut(root);
        HandwritingKeyboardView pad = root.findViewById(R.id.handwriting_keyboard_view);
        System.out.println("launcher: writing pad shown=" + (pad != null && pad.isShown()));
        View surface = pad.findViewById(R.id.handwriting_surfaceview);
        View canvas = pad.findViewById(R.id.handwriting_canvas);
        // The surface view takes the strokes when it is visible, otherwise the canvas view does.
        View area = surface != null && surface.getVisibility() == View.VISIBLE ? surface : canvas;
        System.out.println("launcher: writing area " + area.getClass().getSimpleName() + " " + area.getWidth() + "x" + area.getHeight());

        // An "h"-like stroke pair; recognition follows the pen-up timeout, and the alternates
        // reach the candidate bar after its handwriting delay.
        float w = area.getWidth(), h = area.getHeight();
        // Points are fractions of the area: in a 1000 x 400 area, (0.2, 0.5) lands at (200, 200).
        stroke(area, new float[][] {{0.2f, 0.2f}, {0.2f, 0.5f}, {0.2f, 0.8f}}, w, h);
        stroke(area, new float[][] {{0.2f, 0.55f}, {0.3f, 0.45f}, {0.4f, 0.55f}, {0.4f, 0.8f}}, w, h);
        View input = host.inputView();
        // Taken before any looper is idled, so it shows the ink before recognition has run.
        Bitmap ink = snapshot(input, area);
        // Up to 100 rounds of 50 ms, about 5 seconds, until any text reaches the field; the next
        // ten rounds add 500 ms more with no condition.
        for (int i = 0; i < 100 && editor.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("launcher: editor text=\"" + editor.getText() + "\"");
        // Laid out again so views changed during recognition have current sizes for the second
        // picture.
        layOut(root);
        Bitmap after = snapshot(input, area);

        // The input view with the ink on the pad, then after recognition.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(ink.getWidth(), after.getWidth()),
                ink.getHeight() + after.getHeight(), Bitmap.Config.ARGB_8888);
        // The combined picture is as wide as the wider shot and as tall as both: two 1080 x 600
        // shots make 1080 x 1200, ink on top.
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(ink, 0, 0, null);
        c.drawBitmap(after, 0, ink.getHeight(), null);
        // The parent comes from the absolute file so a bare file name still resolves to a
        // directory.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("launcher: wrote " + out.getAbsolutePath());
        host.stop();
    }

    /** The window's views measured and placed on the screen, as the window manager would. */
    private static void layOut(View root) {
        DisplayMetrics dm = root.getResources().getDisplayMetrics();
        // The width is forced to the screen's while the height may be up to the screen's, so the
        // window takes the height its content measures.
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    /** The view, and over it what the stylus surface shows (a surface is not part of the view's drawing). */
    private static Bitmap snapshot(View input, View area) {
        Bitmap bitmap = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        input.draw(c);
        // Only a stylus surface has a separate frame to add; for any other view the draw above is
        // the whole picture.
        Bitmap ink = area instanceof StylusSurfaceView ? ((StylusSurfaceView) area).getFrame() : null;
        if (ink != null) {
            int[] at = new int[2];
            int[] origin = new int[2];
            area.getLocationInWindow(at);
            input.getLocationInWindow(origin);
            // The frame is placed at the area's offset inside the input view: area at (0, 900) and
            // input at (0, 600) in the window draws it at (0, 300).
            c.drawBitmap(ink, at[0] - origin[0], at[1] - origin[1], null);
        }
        return bitmap;
    }

    /**
     * Replays the points as one gesture sharing down time t, each event 16 ms after the one
     * before: the first is DOWN, the last UP, the rest MOVE. With a single point only DOWN is
     * sent. Each event is recycled after dispatch.
     */
    private static void stroke(View area, float[][] points, float w, float h) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 16 * i, action, points[i][0] * w, points[i][1] * h, 0);
            area.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
