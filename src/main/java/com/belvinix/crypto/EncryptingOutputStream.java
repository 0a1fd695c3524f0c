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

    /**
     * The key length picks AES-128, 192 or 256; the IV must be 16 bytes, the AES block size.
     */
    public EncryptingOutputStream(File file, byte[] key, byte[] iv) throws Exception {
        initCipher(file, key, iv);
    }

    private void initCipher(File f, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, key.length,
                "AES"), new IvParameterSpec(iv));
        // Opens the file in append mode: existing bytes stay and new ciphertext is written after
        // them.
        cipherStream = new CipherOutputStream(new FileOutputStream(f, true), cipher);
    }

    @Override
    public void close() throws IOException {
        // Closing the cipher stream also closes the underlying file stream.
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
