/*
 * Records mono voice clips from the microphone into a temporary cache file, encoded as AMR-WB at
 * 16000 Hz in a 3GPP container. A non-null mediaRecorder is the only marker that recording is
 * under way, and isRecording, startRecording and stopRecording all key off it. The path of the
 * last clip stays in outputFile after stopping.
 */
package com.belvinix.audio;

import android.media.MediaRecorder;
import android.os.Build;

import com.belvinix.AndroidUtilities;
import com.belvinix.logging.FileLog;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    private MediaRecorder mediaRecorder;
    private File outputFile;

    /**
     * Makes an empty file with the prefix voice_ and the default .tmp suffix in the cache
     * directory; on failure it logs and returns null, and startRecording then gives up.
     */
    private File createOutputFile() {
        try {
            return File.createTempFile("voice_", null, AndroidUtilities.getCacheDir());
        } catch (IOException exception) {
            FileLog.logException(exception);
            return null;
        }
    }

    public boolean isRecording() {
        return mediaRecorder != null;
    }

    public boolean startRecording() {
        // A second start while a recorder is live is refused, so the running recorder and its file
        // are kept.
        if (mediaRecorder != null) {
            return false;
        }

        outputFile = createOutputFile();
        if (outputFile == null) {
            return false;
        }

        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSamplingRate(16000);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            // The File overload of setOutputFile exists only from API 26; older systems need the
            // path string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaRecorder.setOutputFile(outputFile);
            } else {
                mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
            }
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            mediaRecorder.prepare();
            mediaRecorder.start();
            return true;
        } catch (Exception exception) {
            FileLog.logException(exception);
            // Frees a half-built recorder and removes the temp file, so after a failed start
            // isRecording is false again.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            outputFile.delete();
            outputFile = null;
            return false;
        }
    }

    public File stopRecording() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception exception) {
                // stop throws when no valid audio was captured, for example right after start; the
                // partial file is then deleted and null is returned.
                if (outputFile != null) {
                    outputFile.delete();
                }
                outputFile = null;
            }
            // The recorder is torn down whether or not stop succeeded.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        return outputFile;
    }
}
