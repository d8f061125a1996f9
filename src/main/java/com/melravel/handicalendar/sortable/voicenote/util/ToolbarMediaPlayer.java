/*
 * Plays one audio file at a time and toggles between play and stop. mStartPlaying is true while
 * idle, so each onPlay call starts a file when idle and stops it otherwise. When playback ends on
 * its own, the player is released and the optional listener is told.
 */
package com.melravel.handicalendar.sortable.voicenote.util;

import android.media.MediaPlayer;

import com.melravel.handicalendar.common.log.Logg;

import java.io.IOException;

public class ToolbarMediaPlayer implements MediaPlayer.OnCompletionListener {
    private MediaPlayer mPlayer = null;
    /**
     * True means no playback is active. isPlaying returns its negation.
     */
    private boolean mStartPlaying = true;
    private OnToolbarMediaEndListener mListener;

    public void onPlay(String filePath){

        if (mStartPlaying) {
            startPlaying(filePath);
        } else {
            stopPlaying();
        }

    }

    public void setOnToolbarMediaEndListener(OnToolbarMediaEndListener listener){
        mListener = listener;
    }

    private void startPlaying(String filePath) {
        if (mStartPlaying) {
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setOnCompletionListener(this);
                mPlayer.setDataSource(filePath);
                mPlayer.prepare();
                mPlayer.start();
                // The flag flips only after start succeeds, so a failed attempt leaves the player
                // idle.
                mStartPlaying = false;
            } catch (IllegalArgumentException e) {
                Logg.logAndCrasch("ToolbarMediaPlayer: Crash when trying to play file", e);
            } catch (IllegalStateException e) {
                Logg.logAndCrasch("ToolbarMediaPlayer: Crash when trying to play file", e);
            } catch (IOException e) {
                // On a missing or unreadable file the player is dropped and the flag stays true,
                // so the next onPlay tries to start again.
                Logg.d("ToolbarMediaPlayer: The file is corrupt or does not exist.");
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    public void stopPlaying() {
        // Only acts while playing. The flag is reset before releasing, so repeated calls do
        // nothing.
        if (!mStartPlaying) {
            mStartPlaying = true;
            if (mPlayer != null) {
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlaying();
        if(mListener != null)
            mListener.onMediaEnd();
    }

    public interface OnToolbarMediaEndListener{
        void onMediaEnd();
    }

    public boolean isPlaying(){
        return !mStartPlaying;
    }

}
