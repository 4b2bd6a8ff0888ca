/*
 * Keeps one MediaPlayer per sound and starts the one matching a new EarconState, pausing and
 * rewinding the previous state's player if it is still playing. setState is the normal entry
 * point. playWithCompletion only attaches a listener, and release frees both players, so it must
 * come last.
 */
package com.amazon.dictation.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.amazon.dictation.DictationResources;

/**
 * Plays the sounds for start and stop when the state changes.
 */
public class EarconPlayer
{
    private final MediaPlayer startPlayer;
    private final MediaPlayer stopPlayer;
    private EarconState currentState = EarconState.NONE;

    public EarconPlayer(Context context)
    {
        startPlayer = MediaPlayer.create(context, DictationResources.DrawableResources.kni_system_scone_mic_on);
        stopPlayer = MediaPlayer.create(context, DictationResources.DrawableResources.kni_system_scone_mic_off);
        // MediaPlayer.create returns null when it cannot prepare the resource, so construction
        // fails here rather than on a later call.
        if(startPlayer == null || stopPlayer == null){
            Log.e("BSTN_EarconPlayer", "Ear con players are not initialized");
            throw new IllegalStateException("Ear con players are not initialized");
        }
    }

    private void playSound(MediaPlayer toStart, MediaPlayer toStop)
    {
        if(toStop != null && toStop.isPlaying())
        {
            toStop.pause();
            // The rewind makes the next start of this player play the sound from its beginning.
            toStop.seekTo(0);
        }
        if(toStart != null)
        {
            toStart.start();
        }
    }

    private MediaPlayer playerFor(EarconState state)
    {
        switch(state)
        {
            case START:
                return startPlayer;
            case STOP:
                return stopPlayer;
            case NONE:
            default:
                return null;
        }
    }

    public void release()
    {
        startPlayer.release();
        stopPlayer.release();
    }

    public void setState(EarconState state)
    {
        // A repeated state does not replay its sound. Example: START then STOP pauses the start
        // sound if it is still playing and starts the stop sound; STOP then NONE only silences the
        // stop sound.
        if(state == currentState)
        {
            return; // no update needed.
        }
        MediaPlayer toStart = playerFor(state);
        MediaPlayer toStop = playerFor(currentState);
        playSound(toStart, toStop);
        currentState = state;
    }

    public void playWithCompletion(EarconState state, final OnDoneListener listener)
    {
        // The state must be START or STOP, because playerFor(NONE) returns null. The listener runs
        // when that player next completes, and it replaces any listener set earlier.
        playerFor(state).setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                listener.onDone();
            }
        });
    }

    public enum EarconState
    {
        NONE,
        START,
        STOP
    }

    public interface OnDoneListener
    {
        void onDone();
    }
}
