/*
 * Holds process-wide dispatch queues and a cached thread pool, all created when the class loads,
 * plus stateless helpers: lenient integer parsing, age-based file cleanup, AES-GCM sealing of byte
 * arrays and Base64 wrapping. encrypt and decrypt share one key derivation and one byte layout, so
 * only bytes sealed by encrypt open with decrypt. encode and decode turn any bytes into Base64 and
 * back. parseInt, the cipher pair and the Base64 pair report failure by returning 0 or null rather
 * than throwing, so callers must check their results.
 */
package com.belvinix;

import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared queues and small helpers. background is the same queue as backgroundQueue.
 */
public class Utilities {

    /**
     * Compiled once and shared across threads; Pattern is immutable, and each call makes its own
     * Matcher.
     */
    private static final Pattern pattern = Pattern.compile("-?[0-9]+");

    public static Random random = new Random();

    public static DispatchQueue stageQueue = new DispatchQueue("stageQueue");
    public static DispatchQueue globalQueue = new DispatchQueue("globalQueue");
    public static DispatchQueue searchQueue = new DispatchQueue("searchQueue");
    public static DispatchQueue backgroundQueue = new DispatchQueue("backgroundQueue");
    public static DispatchQueue background = backgroundQueue;
    public static DispatchQueue workerQueue = new DispatchQueue("workerQueue");
    public static DispatchQueue queue = new DispatchQueue("queue");

    /**
     * A cached pool starts a new thread whenever no idle one is free and ends threads that stay
     * idle for a minute.
     */
    public static ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Lenient: takes the first run of digits found in the value, with a minus sign right before
     * it, so "x-16777216;" gives -16777216. No digits (or null), or a run too long for an int,
     * gives 0.
     */
    public static int parseInt(String value) {
        int val = 0;
        try {
            Matcher matcher = pattern.matcher(value);
            // find takes the first match anywhere in the value, so "12ab34" gives 12. A minus sign
            // not directly before the digits is dropped, so "- 5" gives 5.
            if (matcher.find()) {
                val = Integer.parseInt(matcher.group(0));
            }
        } catch (Exception ignore) {

        }
        return val;
    }

    /**
     * Deletes the files in path last modified before olderThanEpochSec (epoch seconds).
     * depth is how many levels of subdirectories are also cleared: 0 clears path only.
     * Directories themselves are kept.
     */
    public static void clearDir(String path, int depth, long olderThanEpochSec) {
        File[] files = new File(path).listFiles();
        // listFiles gives null when the path is not a directory or can't be read, and such a path
        // is skipped without error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Each level down lowers depth by one: depth 1 clears path and its direct
                // subdirectories, but not theirs.
                if (depth > 0) {
                    clearDir(file.getAbsolutePath(), depth - 1, olderThanEpochSec);
                }
            } else if (file.lastModified() / 1000 < olderThanEpochSec) {
                // The result of delete is not checked, so a file that can't be removed is left
                // without notice.
                file.delete();
            }
        }
    }

    /**
     * AES/GCM with a 128-bit tag. The AES key is the SHA-256 of the key string's UTF-8 bytes, and a
     * random 12-byte IV goes in front of the ciphertext. Any failure gives null.
     */
    public static byte[] encrypt(byte[] data, String key) {
        try {
            // A fresh random IV on every call means the same data and key seal to different bytes
            // each time.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The hash is exactly 32 bytes for a key string of any length, which gives an AES-256
            // key.
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(key.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, "AES"),
                    new GCMParameterSpec(128, iv));
            // In GCM mode doFinal returns the ciphertext with the 16-byte tag appended, so the
            // output is always data.length + 28 bytes: 100 bytes of data seal to 128.
            byte[] sealed = cipher.doFinal(data);
            byte[] result = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(sealed, 0, result, iv.length, sealed.length);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reverses encrypt: the first 12 bytes are the IV. Any failure, a wrong key or altered data
     * included, gives null.
     */
    public static byte[] decrypt(byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(key.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, "AES"),
                    new GCMParameterSpec(128, data, 0, 12));
            // Only the bytes after the IV are opened, and doFinal checks the tag before returning
            // any plaintext.
            return cipher.doFinal(data, 12, data.length - 12);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The transport armour: Base64 without line breaks. null gives null.
     */
    public static byte[] encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // NO_WRAP leaves out line breaks, so the output is one unbroken line; padding is kept.
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /**
     * Reverses encode. null, or input the Base64 decoder rejects, gives null (the decoder itself
     * skips characters outside the alphabet).
     */
    public static byte[] decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return Base64.decode(data, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
