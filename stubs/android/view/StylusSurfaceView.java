package android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the device framework's stylus surface view, a SurfaceView the stylus draws on
 * with low latency. Here it is a plain SurfaceView.
 */
public class StylusSurfaceView extends SurfaceView {
    public StylusSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
