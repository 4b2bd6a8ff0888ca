/*
 * Turns touches on this layout into drag callbacks on the listener given to setListener: DOWN
 * starts a drag, MOVE reports positions, and UP or CANCEL ends it. The view registers itself as
 * its own touch listener in the constructor, and the coordinates passed on are relative to this
 * view.
 */
package com.amazon.redstone.magicwrite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.amazon.redstone.R;

public class ResizeHandle extends RelativeLayout implements View.OnTouchListener {
    public interface Listener {
        public abstract void dragging(float x, float y);

        public abstract void endDrag();

        public abstract void startDrag(float x, float y);
    }

    private Listener mListener;

    public ResizeHandle(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    public ResizeHandle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no listener set, returns false, so the touch is not consumed and normal handling
        // proceeds.
        if (this.mListener == null) {
            return false;
        }

        // getActionMasked strips the pointer-index bits; secondary pointer down and up events fall
        // to the default case and are ignored.
        int eventAction = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                this.mListener.startDrag(x, y);
                break;
            case MotionEvent.ACTION_UP: // Fall through
            case MotionEvent.ACTION_CANCEL:
                this.mListener.endDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                this.mListener.dragging(x, y);
                break;
            default:
                break;
        }

        // Returns true for every action once a listener exists, so the view keeps receiving the
        // MOVE and UP events of the gesture.
        return true;
    }

    public void setListener(Listener l) {
        mListener = l;
    }
}
