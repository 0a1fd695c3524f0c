/*
 * Implements Serializer over an org.json JSONArray. Every write appends elements, and reads walk
 * the array with one position cursor shared by all read methods, so values must be read in the
 * order they were written. Byte arrays and strings use a length prefix, one element per byte, and
 * zero padding to a multiple of four elements. JSON read errors in readInt, readLong, readDouble
 * and the byte readers are logged through FileLog and turned into a default value instead of being
 * thrown.
 */
package com.belvinix.schema;

import com.belvinix.util.FileLog;

import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSerializer implements Serializer {
    private JSONArray values;
    /**
     * Index of the next element to read; each read advances it by one element, even when the read
     * fails.
     */
    private int position;

    public JsonSerializer() {
        values = new JSONArray();
        position = 0;
    }

    /**
     * If data is a JSON object rather than an array, its values become the elements in the order
     * its keys iterate. Any other parse failure is only logged, which leaves values null.
     */
    public JsonSerializer(String data) {
        try {
            values = new JSONArray(data);
        } catch (JSONException e) {
            // The fallback is chosen by matching the exception message text, so it applies only
            // when the message contains exactly that wording.
            if (e.getMessage().contains("org.json.JSONObject cannot be converted to JSONArray")) {
                try {
                    JSONObject object = new JSONObject(data);
                    JSONArray a = new JSONArray();
                    for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                        a.put(object.get(it.next()));
                    }
                    values = a;
                } catch (JSONException e2) {
                    FileLog.logError(e2);
                }
            } else {
                FileLog.logError(e);
            }
        }
    }

    /**
     * Returns -1 when the element can't be fetched. readBytes tells that apart from a stored -1 by
     * checking whether the element just passed exists.
     */
    private int nextInt() {
        try {
            return (Integer) values.get(position++);
        } catch (JSONException e) {
            FileLog.logError(e);
        }
        return -1;
    }

    private void put(Object value) {
        values.put(value);
    }

    public void release() {
        values = null;
    }

    /**
     * Fills bytes one element at a time and stops early when an element can't be read, leaving
     * the remaining entries as they were.
     */
    public void readBytes(byte bytes[]) {
        if (bytes.length == 0) {
            return;
        }
        int count = nextInt();
        // A -1 with no element at that index means the data ran out, as opposed to a stored -1
        // byte.
        if (count == -1 && values.opt(position - 1) == null) {
            return;
        }
        // Each element is narrowed to its low 8 bits, so 255 becomes (byte) -1.
        bytes[0] = (byte) count;
        for(int a = 1; a < bytes.length; a++) {
            count = nextInt();
            if (count == -1 && values.opt(position - 1) == null) {
                break;
            }
            bytes[a] = (byte) count;
        }
    }

    public void writeByte(byte val) {
        put(val);
    }

    public void writeRange(byte[] bytes, int off, int len) {
        Objects.requireNonNull(bytes);
        // off + len < 0 catches int overflow, e.g. off 1 with len Integer.MAX_VALUE wraps
        // negative.
        if (off < 0 || off > bytes.length || len < 0 || off + len > bytes.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        for (int i = 0; i < len; i++) {
            writeByte(bytes[off + i]);
        }
    }

    @Override
    public void writeInt(int val) {
        put(val);
    }

    @Override
    public byte[] readBytes() {
        try {
            int strLen = nextInt();
            int bytesToRead;
            // A first element of 254 or more means the length follows in three elements, low part
            // first. The header from writeBytes for 300 bytes, 254, 300, 1, 0, gives 300 | 256 | 0
            // = 300 and counts as 4 elements.
            if (strLen >= 254) {
                strLen = nextInt() | nextInt() << 8 | nextInt() << 16;
                bytesToRead = 4;
            } else {
                bytesToRead = 1;
            }
            // Rejects a negative length, or one longer than the elements left, before allocating.
            if (strLen < 0 || strLen > values.length() - position) {
                throw new IndexOutOfBoundsException("Byte array length " + strLen + " exceeds remaining data");
            }
            byte[] bytes = new byte[strLen];
            readBytes(bytes);
            bytesToRead += strLen;
            // Skips the zero padding that writeBytes adds, e.g. a 5-byte array reads 1 + 5
            // elements and then skips 2.
            while (bytesToRead % 4 != 0) {
                nextInt();
                bytesToRead++;
            }
            return bytes;
        } catch (Exception e) {
            FileLog.logError(e);
        }
        return null;
    }

    @Override
    public TlStream readObject() {
        return null;
    }

    @Override
    public void writeObject(TlStream src) {

    }

    @Override
    public void writeBytes(byte[] b) {
        try {
            // Up to 253 bytes use a one-element length. Longer arrays write 254 and then the
            // length, length >> 8 and length >> 16, so 300 bytes write 254, 300, 1, 0.
            if (b.length <= 253) {
                put(b.length);
            } else {
                put(254);
                put(b.length);
                put(b.length >> 8);
                put(b.length >> 16);
            }
            writeRange(b, 0, b.length);
            int fullLength;
            if (b.length <= 253) {
                fullLength = 1 + b.length;
            } else {
                fullLength = 4 + b.length;
            }
            // Pads with 0 elements until header plus data is a multiple of four; e.g. 5 bytes give
            // 1 + 5 = 6, so two zeros follow.
            while (fullLength % 4 != 0) {
                fullLength++;
                put(0);
            }
        } catch (Exception e) {
            FileLog.logError(e);
        }
    }

    @Override
    public void writeDouble(double val) {
        put(val);
    }

    @Override
    public String readString() {
        try {
            byte[] bytes = readBytes();
            if (bytes == null) {
                return null;
            }
            String s = new String(bytes, "UTF-8");
            // A decoded string equal to null in any letter case comes back as a Java null, so
            // writing the text null reads back as null.
            if (s.toLowerCase().equals("null")) {
                return null;
            }
            return s;
        } catch (IOException e) {
            FileLog.logError(e);
        }
        return null;
    }

    @Override
    public void writeString(String s) {
        try {
            writeBytes(s.getBytes("UTF-8"));
        } catch (IOException e) {
            FileLog.logError(e);
        }
    }

    @Override
    public byte[] toBytes() {
        return values.toString().getBytes();
    }

    @Override
    public void writeBoolean(boolean val) {
        // Booleans travel as the ints 1100001 for true and 1100002 for false, matching
        // readBoolean.
        writeInt(val ? 1100001 : 1100002);
    }

    @Override
    public boolean readBoolean() {
        // Any other value is logged as a warning and read as false.
        int value = readInt();
        if (value == 1100001) {
            return true;
        } else if (value == 1100002) {
            return false;
        } else {
            FileLog.logWarning("Bool value is incorrect.");
        }
        return false;
    }

    @Override
    public double readDouble() {
        try {
            return values.getDouble(position++);
        } catch (JSONException e) {
            FileLog.logError(e);
        }
        return 0;
    }

    @Override
    public int readInt() {
        try {
            // A missing or non-numeric element is logged and read as 0, with position still
            // advanced.
            return values.getInt(position++);
        } catch (JSONException e) {
            FileLog.logError(e);
        }
        return 0;
    }

    @Override
    public long readLong() {
        try {
            return values.getLong(position++);
        } catch (JSONException e) {
            FileLog.logError(e);
        }
        return 0;
    }

    @Override
    public void writeLong(long val) {
        put(val);
    }
}
