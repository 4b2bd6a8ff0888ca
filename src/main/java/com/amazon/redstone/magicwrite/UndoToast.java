package com.amazon.redstone.magicwrite;

import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * This class implements the undo toast pop up after user makes a text conversion with the AI
 * writing system. The toast appears on the top level window via the DecorView and the positioning
 * is based on user defined parameters.
 */
public class UndoToast {
    /**
     * Sizes are in pixels. The popup is centered in the window and moved down by
     * mPopupOffsetFromCenter through its top margin.
     */
    static class Params {
        public View mContentView;
        public InputMethodService mIMService;
        public int mPopupWidth;
        public int mPopupHeight;
        public int mPopupOffsetFromCenter;
        public int mAnimationDuration;
        public int mPopupRetainMS;
    }

    private FrameLayout mToastHolder;
    private boolean mIsShown;
    private Animation mHideAnimation;
    private Animation mShowAnimation;
    private ViewGroup mParent;
    private Handler mHandler;
    private int mRetainMS;
    private boolean mIsAnimationRunning;

    /**
     * Show animation listener where the hiding animation is scheduled and the state updated
     */
    private Animation.AnimationListener mShowListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // The hide timer starts only after the fade-in ends, so the toast stays fully visible
            // for mRetainMS.
            mHandler.postDelayed(mHideTask, mRetainMS);
            mIsAnimationRunning = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            mIsAnimationRunning = true;
        }
    };

    /**
     * Hide animation listener where the toast view is removed from the parent and the state updated
     */
    private Animation.AnimationListener mHideListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            mParent.removeView(mToastHolder);
            // Drops any pending auto-hide, so it cannot cut short a later show.
            mHandler.removeCallbacks(mHideTask);
            mIsAnimationRunning = false;
            // mIsShown stays true through the fade-out, so show() does nothing until the view is
            // removed.
            mIsShown = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            mIsAnimationRunning = true;
        }
    };

    /**
     * Runnable object for hiding the toast view which can be posted thru the handler
     */
    private Runnable mHideTask = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    /**
     * Constructs an UndoToast object based on the configuration and the resource or dimension based
     * layout parameters specified.
     */
    public UndoToast(Params params) {
        // The Handler binds to the creating thread's looper, so this must be constructed on a
        // thread with a looper.
        mHandler = new Handler();
        mIsShown = false;
        // The toast is attached to the input method window's decor view rather than to a window of
        // its own.
        mParent = (ViewGroup)params.mIMService.getWindow().getWindow().getDecorView();
        mToastHolder = new FrameLayout(params.mIMService.getBaseContext());
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(params.mPopupWidth,
                params.mPopupHeight, Gravity.CENTER);
        frameParams.topMargin = params.mPopupOffsetFromCenter;
        mToastHolder.setLayoutParams(frameParams);
        mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        mShowAnimation.setDuration(params.mAnimationDuration);
        mShowAnimation.setAnimationListener(mShowListener);
        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(params.mAnimationDuration);
        mHideAnimation.setAnimationListener(mHideListener);
        mToastHolder.addView(params.mContentView);
        mRetainMS = params.mPopupRetainMS;
    }

    /**
     * Hide this toast from the window and animate the hide
     */
    public void cancel() {
        // Does nothing while either animation runs, including the fade-in. A toast cancelled
        // during fade-in still closes later through the scheduled hide.
        if (isShowing() && !mIsAnimationRunning) {
            mToastHolder.startAnimation(mHideAnimation);
        }
    }

    /**
     * Returns the showing state of this toast view
     *
     * @return true if the toast is visible on the screen
     */
    public boolean isShowing() {
        return mIsShown;
    }

    /**
     * Show this toast view on the parent and animate it
     */
    public void show() {
        // Calling again while the toast is visible or fading out does nothing and does not restart
        // the timer.
        if (!isShowing()) {
            mParent.addView(mToastHolder);
            mIsShown = true;
            mToastHolder.startAnimation(mShowAnimation);
        }
    }
}
