/*
 * Keeps a single MediaPlayer for the voice message now playing, in a process-wide instance that
 * records which message it holds and whether it is prepared. playMessage is the one entry point:
 * it toggles pause on the current message, or stops it and prepares the new one from its file.
 * stop releases everything, and it also runs when playback ends on its own. Progress and seeking
 * work in fractions of the duration, and the static isActive and isPlaying read the instance
 * without creating it.
 */
package com.belvinix.audio;

import android.media.MediaPlayer;

import com.belvinix.AssetFileManager;
import com.belvinix.MessageObject;
import com.belvinix.logging.FileLog;
import com.belvinix.schema.Document;

import java.io.File;

/**
 * Plays voice messages, one at a time, from their files on this device; SessionManager stops it
 * at a change of account.
 */
public class VoicePlayer {

    /**
     * volatile lets the static checks and getInstance see a fully built instance from any thread.
     */
    private static volatile VoicePlayer instance;

    private MediaPlayer player;
    private MessageObject currentMessage;
    /**
     * True only between a successful prepare and the next stop; getProgress, seekTo and the pause
     * toggle all require it.
     */
    private boolean ready;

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
        // Stays true while paused, since pausing keeps the player; only stop clears it.
        return localInstance != null && localInstance.player != null;
    }

    /**
     * Whether a voice message is playing and not paused.
     */
    public static boolean isPlaying() {
        VoicePlayer localInstance = instance;
        return localInstance != null && localInstance.player != null && localInstance.ready && localInstance.player.isPlaying();
    }

    public MessageObject getCurrentMessage() {
        return currentMessage;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * A voice message whose file is on this device.
     */
    public boolean canPlayMessage(MessageObject message) {
        return message != null && message.isVoice() && fileOf(message).exists();
    }

    private static File fileOf(MessageObject message) {
        Document document = message.messageOwner.entities.document;
        File file = AssetFileManager.getFile(document, true);
        // Uses the file from getFile with true when it exists, and otherwise the one from getFile
        // with false, whether or not that one exists. canPlayMessage performs that final check.
        return file.exists() ? file : AssetFileManager.getFile(document, false);
    }

    /**
     * Pauses the current message when it is playing, resumes it when paused; any other message
     * stops the current one and starts. Returns whether the message plays now.
     */
    public boolean playMessage(MessageObject message) {
        // Messages are compared by identity, so another MessageObject for the same message takes
        // the restart path below.
        if (player != null && currentMessage == message && ready) {
            if (player.isPlaying()) {
                player.pause();
                return false;
            }
            player.start();
            return true;
        }
        if (!canPlayMessage(message)) {
            return false;
        }
        // Releases any earlier player first, so two messages never play at once.
        stop();
        try {
            player = new MediaPlayer();
            player.setDataSource(fileOf(message).getAbsolutePath());
            // When playback ends, the listener calls stop, which releases the player so isActive
            // turns false and the next tap starts from the beginning.
            player.setOnCompletionListener(mediaPlayer -> stop());
            // prepare is synchronous: it blocks the calling thread until the file is ready, or
            // throws.
            player.prepare();
            ready = true;
            // currentMessage is set only after prepare succeeds, so a failed start leaves no
            // message marked as current.
            currentMessage = message;
            player.start();
            return true;
        } catch (Exception e) {
            FileLog.logException(e);
            stop();
            return false;
        }
    }

    /**
     * Where the current message is, from 0 to 1.
     */
    public float getProgress() {
        // A duration of 0 or below gives 0 instead of being divided by.
        if (player == null || !ready || player.getDuration() <= 0) {
            return 0;
        }
        // Both values are in milliseconds, so a position of 1500 in 6000 gives 0.25.
        return player.getCurrentPosition() / (float) player.getDuration();
    }

    public void seekTo(float progress) {
        if (player != null && ready) {
            // progress is not clamped, so values outside 0 to 1 go straight to the player. A
            // progress of 0.25 of 6000 ms seeks to 1500.
            player.seekTo((int) (player.getDuration() * progress));
        }
    }

    public void stop() {
        if (player != null) {
            // A released player can't be used again, so the reference is dropped and playMessage
            // builds a new one. Calling stop with nothing loaded only resets the flags.
            player.release();
            player = null;
        }
        ready = false;
        currentMessage = null;
    }
}
