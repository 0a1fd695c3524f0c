package com.belvinix.audio;

import android.media.MediaPlayer;

/**
 * Plays voice messages, one at a time; SessionManager stops it at a change of account.
 */
public class VoicePlayer {

    private static volatile VoicePlayer instance;

    private MediaPlayer player;

    public static VoicePlayer getInstance() {
        VoicePlayer localInstance = instance;
        if (localInstance == null) {
            synchronized (VoicePlayer.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new VoicePlayer();
                }
            }
        }
        return localInstance;
    }

    /**
     * Whether a voice message is playing.
     */
    public static boolean isActive() {
        VoicePlayer localInstance = instance;
        return localInstance != null && localInstance.player != null;
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
