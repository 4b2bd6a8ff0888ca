package amazon.fluid.widget;

import android.graphics.Color;

/**
 * Class with helper methods for color
 */
final class ColorUtils {

    /**
     * @param color input color
     * @return the luminance which is for sure in the range [0..255]; based on a standard formula
     */
    public static float luminance( int color ){
        return 0.30f * Color.red(color) + 0.59f * Color.green(color) + 0.11f * Color.blue(color);
    }

    /**
     * @param color input color
     * @return true if perceived "brightness" (luminance of) is over a certain threshold
     */
    public static boolean isLight( int color )
    {
        // 25 out of 255 is low: pure blue scores 0.11 × 255, about 28, and counts as light.
        return luminance(color) > 25;
    }

}
