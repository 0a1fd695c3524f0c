/*
 * Coordinates voice recording between UI callers, a dedicated recordQueue and the AudioRecorder.
 * prepareRecording schedules startRecording after a short delay. cancelRecording, discardRecording
 * and submitRecording go through scheduleFinish, which drops a start that has not yet run and
 * queues finishRecording with mode 0, 1 or 2. Results reach the UI only as NotificationCenter
 * posts made on the UI thread. The dialog id, reply message and start time stored by the start
 * step are read by the finish step.
 */
package com.belvinix.audio;

import android.view.View;

import com.belvinix.AndroidUtilities;
import com.belvinix.AssetFileManager;
import com.belvinix.CacheController;
import com.belvinix.DispatchQueue;
import com.belvinix.MessageObject;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.schema.ChannelFullInfo;
import com.belvinix.schema.DocumentAttribute;
import com.belvinix.schema.DocumentFull;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.PhotoSizeEmpty;

import java.io.File;

public class VoiceRecordManager {
    private static volatile VoiceRecordManager instance;
    private AudioRecorder audioRecorder;
    private DispatchQueue recordQueue;
    private long pendingId;
    /**
     * The delayed start posted by prepareRecording; the start callbacks clear it on the UI thread,
     * and scheduleFinish cancels it if still set.
     */
    private Runnable pendingTask;
    private MessageObject pendingSource;
    private View hapticView;
    private long recordStartTime;

    /**
     * Runs on recordQueue: posts the milliseconds since recordStartTime to the UI thread, then
     * re-posts itself 1000 ms later while the recorder is live, giving roughly 0, 1000, 2000 ms
     * for successive ticks.
     */
    private Runnable durationTicker = new Runnable() {
        @Override
        public void run() {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.getInstance().postNotification(NotificationCenter.RECORD_DURATION,
                            (System.currentTimeMillis() - recordStartTime));
                }
            });
            if (audioRecorder.isRecording()) {
                recordQueue.postDelayed(durationTicker, 1000);
            }
        }
    };

    /**
     * Reads the volatile field into a local and re-checks under the class lock, so racing first
     * calls share one object.
     */
    public static VoiceRecordManager getInstance() {
        VoiceRecordManager localInstance = instance;
        if (localInstance == null) {
            synchronized (VoiceRecordManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new VoiceRecordManager();
                }
            }
        }
        return localInstance;
    }

    public VoiceRecordManager() {
        audioRecorder = new AudioRecorder();
        recordQueue = new DispatchQueue("recordQueue");
        recordQueue.setPriority(10);
    }

    private void notifyStartFailed() {
        pendingTask = null;
        NotificationCenter.getInstance().postNotification(NotificationCenter.RECORD_START_FAILED);
    }

    private void notifyRecordingStarted() {
        pendingTask = null;
        NotificationCenter.getInstance().postNotification(NotificationCenter.RECORD_STARTED);
    }

    /**
     * Runs on the UI thread. Mode 1 hands the path to CacheController.saveFile with the stored
     * dialog id and reply message, and the notification carries two nulls; mode 2 skips saving and
     * sends the document and path in the notification.
     */
    private void sendVoiceMessage(int mode, DocumentFull message, File file) {
        if (mode == 1) {
            CacheController.getInstance().saveFile(message, null, file.getAbsolutePath(), pendingId, pendingSource, null);
        }

        NotificationCenter.getInstance().postNotification(NotificationCenter.VOICE_MESSAGE_READY, mode != 2 ? null : message, mode == 2 ? file.getAbsolutePath() : null);
    }

    /**
     * Runs on recordQueue; the dialog and reply are stored only when the recorder really started,
     * and either outcome is reported on the UI thread.
     */
    private void startRecording(long dialogId, MessageObject replyMessage) {
        Runnable postStart;
        if (!audioRecorder.startRecording()) {
            postStart = () -> notifyStartFailed();
        } else {
            pendingId = dialogId;
            pendingSource = replyMessage;
            recordStartTime = System.currentTimeMillis();
            // Kick off the once-a-second duration updates (UI timer).
            durationTicker.run();
            postStart = () -> notifyRecordingStarted();
        }
        AndroidUtilities.runOnUIThread(postStart);
    }

    /**
     * Runs on recordQueue. Mode 0 stops the recorder but builds no document; modes 1 and 2 build a
     * voice document for the clip and pass it on.
     */
    private void finishRecording(int mode) {
        recordQueue.cancelRunnable(durationTicker);
        // Only a running recorder gives a file: one that never started (a tap too short) would
        // otherwise hand on the file of the recording before, even one that was dropped.
        File recorded = audioRecorder.isRecording() ? audioRecorder.stopRecording() : null;
        if (recorded != null && mode != 0) {
            long elapsed = System.currentTimeMillis() - recordStartTime;

            DocumentFull message = new DocumentFull();
            message.id = Integer.MIN_VALUE;
            message.dcId = Session.currentUser;
            message.mimeType = "audio/3gpp";
            message.thumb = new PhotoSizeEmpty();
            message.thumb.type = "s";

            Session.refreshSelf(false);

            // Moves the clip into media directory 4 under the key getFileKey derives from this
            // message. If the rename fails the clip is deleted and the method returns at once, so
            // neither the haptic pulse nor RECORD_STOPPED is sent.
            File target = new File(AssetFileManager.getMediaDirectory(4), AssetFileManager.getFileKey(message));
            if (!recorded.renameTo(target)) {
                recorded.delete();
                return;
            }
            message.size = (int) target.length();
            message.date = NetworkManager.getInstance().getServerTime();

            DocumentAttribute attribute = new ChannelFullInfo();
            attribute.voice = true;
            // Whole seconds, truncated: 2600 ms gives 2 and 900 ms gives 0.
            attribute.duration = (int) (elapsed / 1000);
            message.attributes.add(attribute);

            // Clips of 700 ms or less are deleted rather than sent: 650 ms is dropped, while 701
            // ms goes on to sendVoiceMessage.
            if (elapsed > 700) {
                AndroidUtilities.runOnUIThread(() -> sendVoiceMessage(mode, message, target));
            } else {
                target.delete();
            }
        }
        View view = hapticView;
        if (view != null) {
            try {
                view.performHapticFeedback(3, 2);
            } catch (Exception ignored) {
            }
        }
        // Posted on every path except a failed rename, including mode 0 and when no file came
        // back.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotification(NotificationCenter.RECORD_STOPPED);
            }
        });
    }

    /**
     * A finish that arrives during the 50 or 500 ms start delay cancels that start, so the
     * recorder never begins and finishRecording finds nothing to stop.
     */
    private void scheduleFinish(int mode) {
        if (pendingTask != null) {
            recordQueue.cancelRunnable(pendingTask);
            pendingTask = null;
        }
        recordQueue.post(() -> finishRecording(mode));
    }

    public void cancelRecording() {
        scheduleFinish(0);
    }

    public boolean isRecording() {
        return audioRecorder.isRecording();
    }

    /**
     * With attach false the view is cleared only if it is the one held, so a detach from an older
     * view does not drop a newer one.
     */
    public void setHapticView(View view, boolean attach) {
        if (!attach) {
            if (hapticView != view) {
                return;
            }
            view = null;
        }
        hapticView = view;
    }

    /**
     * If a clip is playing and the player can play it and is ready, the current message is handed
     * to playMessage and the longer delay is chosen. The haptic pulse fires before the start is
     * queued.
     */
    public void prepareRecording(long dialogIdOrChat, MessageObject replyMessage) {
        boolean pausedPlayback = false;
        if (VoicePlayer.isPlaying()) {
            VoicePlayer player = VoicePlayer.getInstance();
            MessageObject current = player.getCurrentMessage();
            if (current != null && player.canPlayMessage(current) && player.isReady()) {
                pausedPlayback = true;
                player.playMessage(current);
            }
        }
        if (hapticView != null) {
            try {
                hapticView.performHapticFeedback(3, 2);
            } catch (Exception ignored) {
            }
        }
        // Wait longer before starting when playback was just interrupted.
        pendingTask = () -> startRecording(dialogIdOrChat, replyMessage);
        recordQueue.postDelayed(pendingTask, pausedPlayback ? 500 : 50);
    }

    public void submitRecording() {
        scheduleFinish(2);
    }

    public void discardRecording() {
        scheduleFinish(1);
    }
}
