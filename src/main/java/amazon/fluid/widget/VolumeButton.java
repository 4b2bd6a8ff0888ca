package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

/**
 * Volume control button for easy access where it shows a slider on top of 
 * the button view
 */
public class VolumeButton extends ImageButton {

    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (popupWindow.isShowing()) {
                    dismissPopup();
                }
            }
        }
    }

    private class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }
        
        /**
         * Changes within 1000 ms of this button's own volume change are ignored, so settings
         * updates caused by dragging the slider do not dismiss the popup or reset it.
         */
        private void refreshIfStale() {
            if (System.currentTimeMillis() - lastVolumeChangeTime > 1000L) {
                dismissPopup();
                refreshVolume();
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshIfStale();
        }

        /**
         * Both onChange overloads route to the same stale check.
         */
        @TargetApi(16)
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            refreshIfStale();
        }
        
    }

    interface VolumeChangedListener {
        /**
         * Called when the volume changed
         * 
         * @param level the volume level
         * 
         */
        void onVolumeChanged(int level);
    }

    private AudioManager audioManager;

    private OnClickListener clickListener;

    private final Drawable highDrawable;

    private long lastVolumeChangeTime;

    private final Drawable lowDrawable;

    /**
     * The volume change listener
     */
    private VolumeChangedListener volumeChangedListener;

    private final int popupHeight;

    /**
     * Used only as the anchor passed to showAtLocation; it defaults to this button.
     */
    private View parentView = this;

    private final Drawable mediumDrawable;

    private AccessibilityManager accessibilityManager;

    /**
     * The slider of seekbar to show the volume progress
     */
    private final VerticalSeekBar verticalSeekBar;

    /**
     * The volume window where the slider is shown above this button
     */
    final PopupWindow popupWindow;

    /**
     * Changes the audio volume asynchronously
     */
    private AsyncVolumeChanger volumeController;

    /**
     * The callback listener to the volume controller
     */
    private AsyncVolumeChanger.VolumeListener volumeCallback = new AsyncVolumeChanger.VolumeListener() {
        @Override
        public void onVolumeChanged(final int level) {
            // Stamping the time makes the settings observer treat the resulting change as this
            // button's own.
            lastVolumeChangeTime = System.currentTimeMillis();
        }

        @Override
        public void onVolumeChanged(final int requested, final int current) {
            // Synced through setSeekBarProgress so the slider moves without feeding the new value
            // back as a volume change.
            final int progress = volumeToProgress(current);
            setSeekBarProgress(progress);
            updateIcon(current);
            lastVolumeChangeTime = System.currentTimeMillis();
        }
    };

    /**
     * Sends a focus event from the slider for accessibility services
     */
    private final Runnable accessibilityEventRunnable = new Runnable() {
        @Override
        public void run() {
            verticalSeekBar.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    };

    /**
     * Click listener for this button on click,
     * this is needed to handle popup
     */
    private final OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The external listener runs first; the popup toggles regardless of what it does.
            if (clickListener != null) {
                clickListener.onClick(v);
            }
            if (popupWindow.isShowing()) {
                dismissPopup();
            } else {
                showVolumePopup();
            }
        }
    };

    private final SettingsObserver settingsObserver;

    /**
     * Seekbar progress information and volume changes
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            final int streamMax = volumeController.getMaxVolume();
            // Integer division truncates: progress 50 of 100 with a stream max of 15 gives level
            // 7.
            final int level = (progress * streamMax) / seekBar.getMax();

            // Stamped before the volume change is requested, so the settings notification it
            // triggers falls inside the 1000 ms window.
            lastVolumeChangeTime = System.currentTimeMillis();
            volumeController.setVolumeAsync(level);
            if (volumeChangedListener != null) {
                volumeChangedListener.onVolumeChanged(level);
            }
            updateIcon(level);
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
        }
    };

    private final Drawable muteDrawable;

    private final IntentFilter screenOffFilter;

    private final ScreenOffReceiver screenOffReceiver;

    /**
     * Instantiates a new volume button.
     * 
     * @param context the context
     */
    public VolumeButton(final Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new volume button.
     * 
     * @param context the Context to create the ImageView
     * @param attrs the AttributeSet where the parameters defined statically as
     * attributes specifically for the button
     */
    public VolumeButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, AppResources.attr.f_volumeButtonStyle);
    }

    /**
     * Instantiates a new volume button.
     * 
     * @param context the Context to create the ImageView.
     * @param attrs the AttributeSet where the parameters defined statically as
     * attributes specifically for the button.
     * @param defStyle the style from XML parser
     */
    public VolumeButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray attr = context.obtainStyledAttributes(attrs, AppResources.styleable.f_VolumeButton, defStyle, 0);

        muteDrawable = attr.getDrawable(AppResources.styleable.f_VolumeButton_f_muteDrawable);
        lowDrawable = attr.getDrawable(AppResources.styleable.f_VolumeButton_f_lowDrawable);
        mediumDrawable = attr.getDrawable(AppResources.styleable.f_VolumeButton_f_mediumDrawable);
        highDrawable = attr.getDrawable(AppResources.styleable.f_VolumeButton_f_highDrawable);
        // Falls back to 900 pixels when the style gives no height.
        popupHeight = attr.getDimensionPixelSize(AppResources.styleable.f_VolumeButton_android_height, 900);
        // Created before updateIcon, which reads the maximum volume from it.
        volumeController = new AsyncVolumeChanger(context, AudioManager.STREAM_MUSIC, volumeCallback);
        final View view = View.inflate(context, AppResources.layout.f_volume_slider_popup, null);
        ((ImageView)view.findViewById(AppResources.id.f_volume_max_indicator)).setImageDrawable(highDrawable);
        final ImageView muteView = (ImageView)view.findViewById(AppResources.id.f_volume_mute_indicator);
        muteView.setEnabled(false);
        muteView.setImageDrawable(muteDrawable);
        verticalSeekBar = (VerticalSeekBar)view.findViewById(AppResources.id.volume_vertical_seekbar);
        verticalSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, popupHeight);
        popupWindow.setBackgroundDrawable(attr.getDrawable(AppResources.styleable.f_VolumeButton_f_popupBackground));
        getAudioManager();
        updateIcon(getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC));
        // The parent's listener is set here directly because this class's setOnClickListener only
        // stores the external listener.
        super.setOnClickListener(buttonClickListener);
        // Recycled only after the last attribute, the popup background, has been read.
        attr.recycle();
        /**
         * Observes the system settings so the button and popup stay in sync
         * with volume changes made elsewhere
         */
        settingsObserver = new SettingsObserver(new Handler());
        accessibilityManager = (AccessibilityManager)context.getSystemService("accessibility");
        /**
         * Screen off dismisses the popup
         */
        screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenOffReceiver = new ScreenOffReceiver();
    }

    /**
     * Converts the volume to the progress of seekbar
     * 
     * @param level the volume level
     * 
     * @return the int
     */
    private int volumeToProgress(final int level) {
        // Scales a stream level onto the slider range: level 7 of 15 with a slider max of 100
        // gives 700 / 100 = 7 * 100 / 15 = 46.
        return (verticalSeekBar.getMax() * level) / volumeController.getMaxVolume();
    }

    /**
     * Update the icon
     * 
     * @param level the volume level
     */
    private void updateIcon(final int level) {
        // With max 15, oneThird is 5: 0 is mute, 1-4 low, 5-9 medium, 10-15 high. With max below
        // 3, oneThird is 0 and every nonzero level shows high.
        final int oneThird = volumeController.getMaxVolume() / 3;
        final Drawable resultDrawable;
        if (level == 0) {
            resultDrawable = muteDrawable;
        } else if (level < oneThird) {
            resultDrawable = lowDrawable;
        } else if (level < 2 * oneThird) {
            resultDrawable = mediumDrawable;
        } else {
            resultDrawable = highDrawable;
        }
        setImageDrawable(resultDrawable);
    }

    /**
     * Show volume popup.
     */
    private void showVolumePopup() {
        // Shows the popup before the slider is synced and the controller replaced.
        updatePopupPosition();
        final AudioManager audioMgr = getAudioManager();
        /**
         * Sync the slider with the current stream volume and create a new
         * volume changer for this showing of the popup
         */
        setSeekBarProgress(volumeToProgress(audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC)));
        volumeController.quit();
        volumeController = new AsyncVolumeChanger(getContext(), AudioManager.STREAM_MUSIC, volumeCallback);
    	/*
    	 * Announcement to accessibility for talk back
    	 */
        if (accessibilityManager.isEnabled()) {
            // Removing a pending event first means repeated quick shows send only one focus event;
            // the 200 ms delay lets the popup appear first.
            removeCallbacks(accessibilityEventRunnable);
            postDelayed(accessibilityEventRunnable, 200l);
        }
    }

    /**
     * Update popup position according to the given button view
     */
    private void updatePopupPosition() {
        final int[] location = new int[2];
        if (popupWindow.isShowing()) {
            computePopupOffset(location);
            // Passing -1 for width and height keeps the popup's current size and only moves it.
            popupWindow.update(location[0], location[1], -1, -1);
        } else {
            // A focusable popup lets the slider inside it receive D-pad keys.
            popupWindow.setFocusable(true);
            // Shown at 0, 0 first so the content has its popup parent when computePopupOffset
            // measures the root view and checks for a FrameLayout.
            popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
            computePopupOffset(location);
            popupWindow.update(location[0], location[1], -1, -1);
        }
    }

    /**
     * Gets the audio manager.
     * 
     * @return the audio manager
     */
    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * Set progress to seekbar without the change listener being called
     * 
     * @param progress the progress to move to
     */
    private void setSeekBarProgress(final int progress) {
        // The listener is detached so a programmatic move does not set the volume, notify
        // listeners or stamp the change time.
        verticalSeekBar.setOnSeekBarChangeListener(null);
        verticalSeekBar.setProgress(progress);
        verticalSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    void refreshVolume() {
        final AudioManager audioMgr = getAudioManager();
        final int current = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        setSeekBarProgress(volumeToProgress(current));
        updateIcon(current);
    }

    /**
     * Compute popup offset.
     * 
     * @param location the location
     */
    protected void computePopupOffset(final int[] location) {
        getLocationOnScreen(location);
        final View popupVw = popupWindow.getContentView().getRootView();
        int popupWidth;
        // Unspecified specs give the popup's natural width.
        popupVw.measure(MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.UNSPECIFIED), MeasureSpec
                        .makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.UNSPECIFIED));
        final View popupContentVw = popupWindow.getContentView();
        if (popupContentVw.getParent() instanceof FrameLayout) {
            // Applied after this measurement, so the new parameters affect later layouts, not the
            // width computed here.
            final FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            popupContentVw.setLayoutParams(p);
        }
        // With the button at x 100 and width 60 and a popup 80 wide, the popup starts at 100 + (60
        // - 80) / 2 = 90. Its top is the button top minus popupHeight, which can be negative near
        // the top of the screen.
        final int measuredWidth = popupVw.getMeasuredWidth();
        popupWidth = measuredWidth;

        // Centered horizontally
        location[0] += (getWidth() - popupWidth) / 2;
        // Placed above the button
        location[1] -= popupHeight;
    }

    /**
     * Dismiss popup.
     */
    public void dismissPopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshVolume();
        // The application context is used for both registration and unregistration so the pair
        // matches.
        final Context context = getContext().getApplicationContext();
        if (context != null) {
            context.registerReceiver(screenOffReceiver, screenOffFilter);
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                // Unregistering first means a repeated attach never leaves two registrations of
                // the observer.
                resolver.unregisterContentObserver(settingsObserver);
                resolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismissPopup();
        // The next showing of the popup makes a new volume changer.
        volumeController.quit();
        final Context context = getContext().getApplicationContext();
        if (context != null) {
            // Paired with the registration in onAttachedToWindow; unregistering a receiver that is
            // not registered throws.
            context.unregisterReceiver(screenOffReceiver);
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                resolver.unregisterContentObserver(settingsObserver);
            }
        }
    }

    /**
     * Sets the on click listener to get events before it get consumed
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Only stored; buttonClickListener calls it before toggling the popup.
        clickListener = listener;
    }

    /**
     * Sets the on volume changed listener.
     * 
     * @param listener the new on volume changed listener
     */
    void setOnVolumeChangedListener(final VolumeChangedListener listener) {
        volumeChangedListener = listener;
    }

    /**
     * For Setting the reference parent view
     * 
     * @param parentView the view the popup is shown at
     */
    void setParentView(final View parentView) {
        this.parentView = parentView;
    }
}
