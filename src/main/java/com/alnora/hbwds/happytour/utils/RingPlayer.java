/*
 * Keeps one shared MediaPlayer wrapper that plays a path on the music stream and releases the
 * player when it is replaced or stopped. Completion, an error and a failed start all end in
 * finishPlay, which frees GlobalParam.playLock and clears MyApp's border flag, so the next
 * narration can start.
 */
package com.alnora.hbwds.happytour.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.alnora.hbwds.MyApp;
import com.alnora.hbwds.service.AutoPlayLock;
import com.alnora.hbwds.service.GlobalParam;

/**
 * Plays the body of a narration, the last unit of every list, so its end frees the playback lock
 * as SoundCollection does at the end of its list.
 */
public class RingPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static RingPlayer shareRingPlayer = null;

    private MediaPlayer mPlayer = null;

    public static synchronized RingPlayer getShareRingPlayer() {
        if (shareRingPlayer == null) {
            shareRingPlayer = new RingPlayer();
        }
        return shareRingPlayer;
    }

    /**
     * Plays path from startMs.
     */
    public void onlinePlay(String path, int startMs, String name, int playmode) {
        // The earlier player is released first, so only one plays at a time.
        stop();
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(path);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            // prepare is synchronous, so this call blocks until the source is ready.
            mPlayer.prepare();
            // A start of 0 or less plays from the beginning.
            if (startMs > 0) {
                mPlayer.seekTo(startMs);
            }
            mPlayer.start();
        } catch (Exception e) {
            MyApp.saveLog("RingPlayer onlinePlay error=" + e, "logtts.txt");
            // A failed start frees the lock as a finished clip would, so it is not left held.
            finishPlay();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void finishPlay() {
        stop();
        GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE);
        MyApp.setBorderPlayTts(false);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finishPlay();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        finishPlay();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }
}
