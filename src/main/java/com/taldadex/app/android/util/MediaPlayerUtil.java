/*
 * State is static and shared by all callers: one current player, its listener and a main-thread
 * handler. play stops any previous voice before it creates a new player. The progress runnable
 * re-posts itself only while both player and listener are set, so stop ends it by clearing them.
 * pause and completion cancel it directly, and resume restarts a single chain.
 */
package com.taldadex.app.android.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.taldadex.app.android.interface_.MusicPlayListener;
import com.taldadex.app.android.tool.Log;

/**
 * Plays one voice at a time. While it plays, the listener hears (elapsed, duration) in
 * milliseconds about every 100 ms; when the voice ends it hears a last report whose elapsed time
 * is past the duration. playResouce plays a short sound beside it.
 */
public class MediaPlayerUtil {

    private static MediaPlayer mediaPlayer;
    private static MusicPlayListener musicPlayListener;
    private static Handler handler = new Handler(Looper.getMainLooper());

    private static Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The chain ends by itself once stop clears the player or the listener.
            if (mediaPlayer != null && musicPlayListener != null) {
                musicPlayListener.onPlay(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                handler.postDelayed(this, 100);
            }
        }
    };

    public static void play(String path, MusicPlayListener listener) {
        stop();
        musicPlayListener = listener;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setDataSource(path);
            // prepare is synchronous, so a bad path or unreadable file fails here; stop then
            // releases the half-built player and clears the listener.
            player.prepare();
        } catch (Exception e) {
            Log.e("播放失败：" + path, e);
            stop();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTask);
                // Only the current player reports. For a 5000ms voice the last report is (5001,
                // 5000), the elapsed-past-duration end signal.
                if (player == mediaPlayer && musicPlayListener != null) {
                    musicPlayListener.onPlay(player.getDuration() + 1, player.getDuration());
                }
            }
        });
        player.start();
        handler.post(progressTask);
    }

    public static void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
        }
    }

    public static void resume() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            // Removing before posting keeps a single progress chain even if one is already queued.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    public static boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public static void stop() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        musicPlayListener = null;
    }

    /**
     * 播放一段短音（倒计时音效）
     */
    public static void playResouce(Context context, int rawId) {
        // Each short sound gets its own player, separate from the voice player, and releases
        // itself on completion. create returns null if the resource cannot be loaded, and then
        // nothing plays.
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
