/*
 * Draws a mirrored bar meter from 16-bit little-endian audio. setBuffer turns each 1024-byte chunk
 * into a windowed 512-point spectrum using FastFourierTransform. It converts the 20 bins after bin
 * 0 into decibel-scaled target heights, and onDraw moves each bar from its previous level to its
 * target over 10 drawn frames. A Choreographer frame callback runs from startAnimation until
 * stopAnimation, but it asks for redraws only while that interpolation is unfinished. The level
 * arrays and frameCount are shared by setBuffer, the delayed job on the main-thread handler and
 * onDraw.
 */
package com.amazon.dictation.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;

import java.util.Arrays;

/**
 * Implements animations to represent audio levels in the audio channel.
 */
public class VoiceAnimation extends View implements Choreographer.FrameCallback
{
    // Hamming window
    private static final double[] WINDOW_COEFFICIENTS = new double[]{
            0.08, 0.08003477, 0.08013909, 0.08031292, 0.08055626, 0.08086906, 0.08125127,
            0.08170284, 0.08222370, 0.08281376, 0.08347295, 0.08420116, 0.08499828, 0.08586418,
            0.08679875, 0.08780184, 0.08887329, 0.09001294, 0.09122063, 0.09249617, 0.09383936,
            0.09525001, 0.09672789, 0.09827280, 0.09988448, 0.10156271, 0.10330722, 0.10511775,
            0.10699403, 0.10893578, 0.11094270, 0.11301448, 0.11515082, 0.11735139, 0.11961586,
            0.12194389, 0.12433512, 0.12678919, 0.12930573, 0.13188437, 0.13452471, 0.13722635,
            0.13998888, 0.14281189, 0.14569495, 0.14863762, 0.15163946, 0.15470002, 0.15781883,
            0.16099542, 0.16422931, 0.16752001, 0.17086702, 0.17426984, 0.17772796, 0.18124085,
            0.18480797, 0.18842880, 0.19210278, 0.19582935, 0.19960796, 0.20343803, 0.20731899,
            0.21125024, 0.21523120, 0.21926125, 0.22333980, 0.22746622, 0.23163990, 0.23586019,
            0.24012646, 0.24443807, 0.24879437, 0.25319469, 0.25763837, 0.26212475, 0.26665313,
            0.27122284, 0.27583319, 0.28048347, 0.28517299, 0.28990103, 0.29466689, 0.29946984,
            0.30430915, 0.30918410, 0.31409394, 0.31903793, 0.32401534, 0.32902539, 0.33406735,
            0.33914043, 0.34424389, 0.34937694, 0.35453881, 0.35972872, 0.36494588, 0.37018951,
            0.37545881, 0.38075299, 0.38607124, 0.39141277, 0.39677676, 0.40216240, 0.40756889,
            0.41299539, 0.41844110, 0.42390518, 0.42938682, 0.43488518, 0.44039943, 0.44592874,
            0.45147227, 0.45702919, 0.46259865, 0.46817981, 0.47377183, 0.47937386, 0.48498506,
            0.49060458, 0.49623157, 0.50186517, 0.50750453, 0.51314881, 0.51879715, 0.52444870,
            0.53010260, 0.53575799, 0.54141402, 0.54706984, 0.55272459, 0.55837742, 0.56402747,
            0.56967389, 0.57531582, 0.58095241, 0.58658281, 0.59220616, 0.59782163, 0.60342835,
            0.60902548, 0.61461218, 0.62018760, 0.62575089, 0.63130122, 0.63683774, 0.64235963,
            0.64786604, 0.65335614, 0.65882910, 0.66428410, 0.66972031, 0.67513691, 0.68053307,
            0.68590799, 0.69126085, 0.69659084, 0.70189716, 0.70717900, 0.71243557, 0.71766606,
            0.72286969, 0.72804568, 0.73319324, 0.73831159, 0.74339995, 0.74845757, 0.75348367,
            0.75847749, 0.76343829, 0.76836530, 0.77325778, 0.77811501, 0.78293623, 0.78772072,
            0.79246776, 0.79717663, 0.80184662, 0.80647702, 0.81106714, 0.81561627, 0.82012373,
            0.82458885, 0.82901093, 0.83338932, 0.83772336, 0.84201238, 0.84625575, 0.85045281,
            0.85460293, 0.85870550, 0.86275987, 0.86676546, 0.87072163, 0.87462781, 0.87848340,
            0.88228781, 0.88604048, 0.88974082, 0.89338829, 0.89698234, 0.90052241, 0.90400798,
            0.90743851, 0.91081349, 0.91413241, 0.91739477, 0.92060007, 0.92374783, 0.92683757,
            0.92986882, 0.93284114, 0.93575406, 0.93860715, 0.94139997, 0.94413211, 0.94680315,
            0.94941269, 0.95196032, 0.95444568, 0.95686838, 0.95922805, 0.96152434, 0.96375690,
            0.96592540, 0.96802950, 0.97006889, 0.97204326, 0.97395231, 0.97579575, 0.97757331,
            0.97928471, 0.98092969, 0.98250802, 0.98401944, 0.98546374, 0.98684068, 0.98815007,
            0.98939171, 0.99056540, 0.99167097, 0.99270826, 0.99367711, 0.99457736, 0.99540889,
            0.99617157, 0.99686528, 0.99748992, 0.99804539, 0.99853161, 0.99894851, 0.99929602,
            0.99957409, 0.99978268, 0.99992176, 0.99999131
    };

    /**
     * Number of onDraw calls over which bars move from previousLevels to targetLevels; it also
     * caps redraw requests.
     */
    private final static int FRAME_COUNT = 10;
    /**
     * Bars per side of center, and the number of spectrum bins read per buffer.
     */
    private final static int LINE_COUNT = 20;
    /**
     * Bound to the main looper, so the delayed second-half update runs on the same thread as
     * onDraw.
     */
    private final Handler handler;
    /**
     * Levels last drawn; setBuffer copies them into previousLevels so each new interpolation
     * starts from what is on screen.
     */
    private double currentLevels[] = new double[LINE_COUNT];
    private double previousLevels[] = new double[LINE_COUNT];
    private double targetLevels[] = new double[LINE_COUNT];
    /**
     * Counts onDraw calls since the last reset; scheduleRedraw stops invalidating once it reaches
     * FRAME_COUNT.
     */
    private int frameCount = 0;
    private Paint paint = new Paint();

    public VoiceAnimation(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStrokeWidth(2.92f);
        paint.setColor(getResources().getColor(ResourceIds.Color2.dark_foreground));
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Needs at least 1024 bytes, because computeSpectrum reads 512 two-byte samples; setBuffer
     * checks this before calling.
     */
    private void computeTargetLevels(byte[] buffer)
    {
        // use fast fourier transform to calculate the frequency bands,
        // convert them to decibel values, and assign them to the
        // target levels
        Complex[] transformed = computeSpectrum(buffer);
        int i = 0;
        // Because i stops at LINE_COUNT, only bins 1 through 20 are read, so the 256 bound is
        // never reached. Bin 0 is skipped.
        for(int frequencyBand = 1; frequencyBand < 256 && i < LINE_COUNT; frequencyBand++, i++)
        {
            double magnitude = transformed[frequencyBand].abs();
            double power = magnitude * 2.0 / 276.02 / 32768.0;
            double intensity = 20.0 * Math.log10(power); // in dB
            // Example: if power is 0.01, intensity is -40 dB and normalized is 30; a bar at 0 dB
            // reaches 70. Zero magnitude gives log10(0) = -Infinity, which clamps to 0.
            double normalized = Math.max(0.0, 70 + intensity);
            // height, half of the view, is from 0 (quietest) to 70 (loudest).
            // We multiply by getHeight() / 70 so that the loudest value becomes
            // getHeight()
            int heightOfView = getHeight(); // in pixel
            // Example: normalized 30 on a 140 px view gives 60. onDraw draws this length both
            // above and below the center, so a full-scale bar spans twice the view height.
            targetLevels[i] = normalized * heightOfView / 70.0;
        }
    }

    // Windowed FFT of the first 512 16-bit little-endian samples.
    private Complex[] computeSpectrum(byte[] buffer)
    {
        // Each index i reads bytes 2i and 2i + 1 as one sample.
        Complex[] signal = new Complex[512];
        for(int frequencyBand = 0; frequencyBand < 512; frequencyBand++)
        {
            int leastSignificantByteIndex = frequencyBand * 2;
            int leastSignificantByte = buffer[leastSignificantByteIndex] & 0xff;
            // Kept signed so the shifted high byte carries the sign. Example: bytes 0x34, 0x12
            // give 4660, and 0x00, 0x80 give -32768.
            int mostSignificantByte = buffer[leastSignificantByteIndex + 1];
            // because of the window function is symmetrical, use its coefficients just once.
            int windowIndex = Math.min(frequencyBand, 511 - frequencyBand);
            double signalSample = (mostSignificantByte << 8 | leastSignificantByte) * WINDOW_COEFFICIENTS[windowIndex];
            signal[frequencyBand] = new Complex(signalSample, 0.0);
        }
        // A new transformer for each call, so no transform state is shared between calls or
        // threads.
        FastFourierTransform transformer = new FastFourierTransform();
        return transformer.transform(signal);
    }

    private void scheduleRedraw()
    {
        // doFrame calls this on every vsync, but invalidation happens only for the first
        // FRAME_COUNT draws after a reset, so a settled meter is not redrawn.
        if(frameCount < FRAME_COUNT)
        {
            postInvalidateOnAnimation();
        }
    }

    public void startAnimation()
    {
        // Bars restart from zero height. previousLevels and targetLevels keep values from earlier
        // buffers until the next setBuffer.
        frameCount = 0;
        Arrays.fill(currentLevels, 0.0);
        // doFrame re-posts itself, so this single post keeps the loop running until stopAnimation
        // removes it.
        Choreographer.getInstance().postFrameCallback(this);
    }

    public void stopAnimation()
    {
        Choreographer.getInstance().removeFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos)
    {
        // Request a redraw before re-posting; the redraw itself is skipped once interpolation has
        // finished.
        scheduleRedraw();
        // keep drawing until "stopped".
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Draw symmetric lines centered in the middle of the view
     * drawn with the paint for accenting
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        float horizontalCenter = width / 2;
        // The result is truncated to whole pixels before being stored as a float.
        float verticalCenter = (int) (height * getResources().getFraction(ResourceIds.Dimen.animation_distance_from_top, 1, 1));
        // Integer division: a 410 px view gives 10 px between bars, and widths under 41 px give 0,
        // stacking every bar at the center.
        float spacing = getWidth() / 41;
        float maxLevel = 0;
        // Incremented per draw, not per vsync, so the interpolation follows actual redraws.
        frameCount++;
        for(int i = 0; i < LINE_COUNT; i++)
        {
            // calculate the current heights of the lines by interpolating values
            // between the previous and the target levels at a rate that depends on the
            // current frame count -- the higher, the later in the animation.
            double deltaLevel = targetLevels[i] - previousLevels[i];
            int frameInAnimation = Math.min(frameCount, FRAME_COUNT);
            // Example: previous 0, target 50 and frameCount 3 give 15; from frameCount 10 onward
            // the bar stays at 50.
            currentLevels[i] = previousLevels[i] + deltaLevel * frameInAnimation / ((double) FRAME_COUNT);
            maxLevel = Math.max((float) currentLevels[i], maxLevel);

            // ensure line is at least minHeight for aesthetics
            float minHeight = (float) Math.max(0.8, currentLevels[i]);
            float halfHeight = minHeight;
            // For i = 0 both lines fall on the center, where the middle line is also drawn.
            float hShift = i * spacing;

            // draw lines on both sides of center.
            canvas.drawLine(horizontalCenter + hShift, verticalCenter - halfHeight,
                    horizontalCenter + hShift, verticalCenter + halfHeight, paint);
            canvas.drawLine(horizontalCenter - hShift, verticalCenter - halfHeight,
                    horizontalCenter - hShift, verticalCenter + halfHeight, paint);
        }

        // draw vertical line in middle
        float lineHeight = (float) (maxLevel * 1.1);
        canvas.drawLine(horizontalCenter, verticalCenter - lineHeight,
                horizontalCenter, verticalCenter + lineHeight, paint);
    }

    public void setBuffer(final byte[] buffer)
    {
        // cancel all previous jobs and restart the animation
        handler.removeCallbacksAndMessages(null);
        // The reset happens before the length check, so even a rejected buffer restarts the
        // 10-frame interpolation toward the unchanged targets.
        frameCount = 0;
        // make sure we have enough samples to render the current spectrum, thus 1024 bytes required
        if(buffer.length < 1024)
        {
            Log.w("VoiceAnimation", "No enough samples for rendering audio spectrum");
            return;
        }
        // Copying before computing new targets makes the animation start from the levels currently
        // drawn.
        System.arraycopy(currentLevels, 0, previousLevels, 0, LINE_COUNT);
        computeTargetLevels(buffer);
        // Example: a 4096-byte buffer uses bytes 0 to 1023 now and bytes 2048 to 3071 after 100
        // ms; buffers of 1024 to 2047 bytes give only the first update.
        if(buffer.length >= 2048)
        {
            // animate the second half of the buffer 100 ms later
            final byte[] segment = Arrays.copyOfRange(buffer, buffer.length / 2, buffer.length / 2 + 1024);
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    System.arraycopy(currentLevels, 0, previousLevels, 0, LINE_COUNT);
                    // Runs on the main thread and resets frameCount, so the second segment gets
                    // its own full 10-frame interpolation.
                    computeTargetLevels(segment);
                    frameCount = 0;
                }
            }, 100);
        }
    }

    /**
     * Replaces the color set from dark_foreground in the constructor. It does not invalidate, so
     * the change appears on the next drawn frame.
     */
    public void setForeground(int color)
    {
        // set's the color of the animation lines
        paint.setColor(color);
    }
}
