/*
 * A single-method callback that receives a byte array through onBytes.
 */
package com.belvinix.schema;

public interface ByteCallback {

    void onBytes(byte[] data);
}
