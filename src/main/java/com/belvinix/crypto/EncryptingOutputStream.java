/*
 * Appends AES-CTR ciphertext to a file so that it continues the keystream of the bytes already
 * there, which lets the whole file decrypt in one pass from offset zero with the original key and
 * IV. The constructor reads the file length, moves the counter and keystream to that offset, then
 * opens the file in append mode. The write, flush and close methods all forward to that one
 * CipherOutputStream.
 */
package com.belvinix.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptingOutputStream extends OutputStream {
    private CipherOutputStream cipherStream;

    public EncryptingOutputStream(File file, byte[] key, byte[] iv) throws Exception {
        initCipher(file, key, iv);
    }

    private void initCipher(File f, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        // Continue the keystream from the current end of the file.
        long existing = f.length();
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, key.length,
                "AES"), new IvParameterSpec(advanceCounter(iv, existing / 16)));
        // Take a 40-byte file as an example. The counter becomes IV+2, and 40 % 16 leaves 8 bytes.
        // Encrypting 8 throwaway zero bytes, and discarding the result, moves the cipher to byte 8
        // of block 2, so the next written byte lines up with file offset 40.
        if (existing % 16 != 0) {
            cipher.update(new byte[(int) (existing % 16)]);
        }
        cipherStream = new CipherOutputStream(new FileOutputStream(f, true), cipher);
    }

    /**
     * Treats the IV as a big-endian unsigned number and adds blocks to it, starting at the last
     * byte and carrying overflow to the left. For example, a last byte of 0xFF plus 2 gives 0x01
     * and carries 1 into the byte before it. The input array is left unchanged.
     */
    private static byte[] advanceCounter(byte[] iv, long blocks) {
        byte[] out = iv.clone();
        long carry = blocks;
        for (int i = out.length - 1; i >= 0 && carry != 0; i--) {
            long sum = (out[i] & 0xFF) + (carry & 0xFF);
            out[i] = (byte) sum;
            carry = (carry >>> 8) + (sum >>> 8);
        }
        return out;
    }

    @Override
    public void close() throws IOException {
        cipherStream.close();
    }

    @Override
    public void flush() throws IOException {
        cipherStream.flush();
    }

    @Override
    public void write(int oneByte) throws IOException {
        cipherStream.write(oneByte);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        cipherStream.write(buffer);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        cipherStream.write(buffer, offset, count);
    }
}
