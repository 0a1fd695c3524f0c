/*
 * Sequential write and read contract: schema classes write fields in serialize and must read them
 * back in the same order in deserialize.
 */
package com.belvinix.schema;

public interface Serializer {
    void writeInt(int val);

    byte[] readBytes();

    TlStream readObject();

    void writeObject(TlStream src);

    void writeBytes(byte[] b);

    void writeDouble(double val);

    String readString();

    void writeString(String s);

    byte[] toBytes();

    void writeBoolean(boolean val);

    boolean readBoolean();

    double readDouble();

    int readInt();

    long readLong();

    void writeLong(long val);
}
