/*
 * Reads a file encrypted with AES in CTR mode and returns plaintext through the usual InputStream
 * methods, each of which forwards to one CipherInputStream built in the constructor. The key file
 * holds the 32-byte AES key followed by the 16-byte IV. Decryption starts at the file's first byte
 * with that IV unchanged, so it matches data written from offset zero by EncryptingOutputStream
 * with the same key and IV.
 */
package com.belvinix.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DecryptingInputStream extends InputStream {
    private CipherInputStream cipherStream;

    /**
     * The key file is closed before the cipher is built, while the data file stays open until
     * close() is called.
     */
    public DecryptingInputStream(File file, File kf) throws Exception {
        RandomAccessFile keyFile = new RandomAccessFile(kf, "r");
        byte[] key = new byte[32];
        keyFile.read(key, 0, 32);
        byte[] iv = new byte[16];
        keyFile.read(iv, 0, 16);
        keyFile.close();

        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, key.length,
                "AES"), new IvParameterSpec(iv));
        cipherStream = new CipherInputStream(new FileInputStream(file), cipher);
    }

    @Override
    public int available() throws IOException {
        return cipherStream.available();
    }

    @Override
    public void close() throws IOException {
        cipherStream.close();
    }

    @Override
    public int read() throws IOException {
        return cipherStream.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return cipherStream.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return cipherStream.read(buffer, offset, length);
    }

    @Override
    public long skip(long count) throws IOException {
        return cipherStream.skip(count);
    }

}
