/*
 * Makes TlStream instances, either fixed-size ones to write into or pooled ones that read existing
 * bytes.
 */
package com.belvinix;

import com.belvinix.schema.TlStream;

/**
 * Makes the TL streams the network and storage code write to and read from.
 */
public class SerializerFactory {

    /**
     * A stream with a backing array of exactly size bytes, so toBytes() returns only what was
     * written when size comes from computeSize().
     */
    public static TlStream allocate(int size) {
        // Storage.toBytes sizes the stream with computeSize before serializing.
        return new TlStream(size);
    }

    /**
     * Reads bytes through the calling thread's pooled stream (see TlStream.wrapPooled).
     */
    public static TlStream wrap(byte[] bytes) {
        return TlStream.wrapPooled(bytes);
    }
}
