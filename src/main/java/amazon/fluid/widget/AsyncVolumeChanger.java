/*
 * Sets an audio stream's volume on its own background thread and reports the outcome on the main
 * thread. setVolumeAsync drops any request still queued, so only the newest volume is applied. The
 * worker then reads back the stream's max and current volume and posts one callback, again
 * replacing any that has not yet run. The listener gets the one-argument method when the read-back
 * volume equals the request and the two-argument one otherwise.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper that does the volume setting on a background thread, then notifies
 * the main thread.
 */
class AsyncVolumeChanger
{
	private final AudioManager audioManager;
	private final Handler callbackHandler;
	private final Handler mainHandler;

	private final CallbackRunnable callbackRunnable;
	private final VolumeSetter volumeSetter;

	private final int streamType;
	/**
	 * Atomic because the worker rewrites it after each set while getMaxVolume may read it from
	 * another thread; it starts at the value read in the constructor.
	 */
	private final AtomicInteger maxVolume = new AtomicInteger(0);

	private VolumeListener listener;
	
	
	public AsyncVolumeChanger(Context context, int stream, VolumeListener listener)
	{
		this.callbackRunnable = new CallbackRunnable();
		this.volumeSetter = new VolumeSetter();
		
		HandlerThread thread = new HandlerThread("AsyncVolumeChanger.CallbackHandler", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		this.callbackHandler = new Handler(thread.getLooper());
		this.mainHandler = new Handler(Looper.getMainLooper());

		this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		this.streamType = stream;
		
		this.maxVolume.set(audioManager.getStreamMaxVolume(this.streamType));
		
		this.listener = listener;
	}
	
	
	public int getMaxVolume()
	{
		return this.maxVolume.get();
	}

	public void setVolumeAsync(int volume)
	{
		callbackHandler.removeCallbacks(volumeSetter);
		volumeSetter.volume = volume;
		callbackHandler.post(volumeSetter);
	}

	/**
	 * Ends the background thread once the setter already posted has run.
	 */
	public void quit()
	{
		callbackHandler.getLooper().quitSafely();
	}

	private class VolumeSetter implements Runnable {
		private int volume;

		@Override
		public void run() {
			// Copied to a local so the volume reported back is the one applied, even if
			// setVolumeAsync changes the field meanwhile.
			int mediaVolume = volume;
			// Flags 0 requests no system volume panel and no sound.
			audioManager.setStreamVolume(streamType, mediaVolume, 0);

			maxVolume.set(audioManager.getStreamMaxVolume(streamType));
			int currentVolume = audioManager.getStreamVolume(streamType);
			
			if (listener != null)
			{
				mainHandler.removeCallbacks(callbackRunnable);
				callbackRunnable.set(mediaVolume, currentVolume);
				mainHandler.post(callbackRunnable);
			}
		}
	}

	private class CallbackRunnable implements Runnable {
		private int requestedVolume;
		private int currentVolume;

		/**
		 * set and run are synchronized so the callback always sees a requested and current pair
		 * written by the same set call.
		 */
		public synchronized void set(int requested, int current) {
			this.requestedVolume = requested;
			this.currentVolume = current;
		}

		@Override
		public synchronized void run()
		{
			if (listener != null)
			{
				// Example: a request of 20 read back as 15 gives onVolumeChanged(20, 15).
				if (requestedVolume == currentVolume)
					listener.onVolumeChanged(requestedVolume);
				else
					listener.onVolumeChanged(requestedVolume, currentVolume);
			}
		}
	}
	

	/**
	 * Callback interface for receiving volume change notifications
	 */
	public interface VolumeListener
	{
		/**
		 * Called when the volume was set to the requested value.
		 */
		public void onVolumeChanged(int current);

        /**
         * Called when the current volume differs from the requested volume.
         */
        public void onVolumeChanged(int requestedVolume, int currentVolume);
	}
}
