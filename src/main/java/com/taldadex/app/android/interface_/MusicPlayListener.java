/*
 * Single-method listener that reports the current and maximum play time as doubles.
 */
package com.taldadex.app.android.interface_;

public interface MusicPlayListener {
    void onPlay(double nowPlayTime, double maxPlayTime);
}
