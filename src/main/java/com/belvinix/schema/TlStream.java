/*
 * Implements Serializer over a little-endian ByteBuffer; in measure-only mode it only counts the
 * bytes each write would take. Ints, longs and doubles are fixed width. Byte arrays, strings and
 * nested streams get a length prefix: one byte for lengths up to 253, or 254 followed by a 3-byte
 * length. They are then zero-padded to a 4-byte boundary. Failures are logged rather than thrown,
 * and reads then return 0, empty or null. wrapPooled rebinds a per-thread instance to a given byte
 * array.
 */
package com.belvinix.schema;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import com.belvinix.logging.FileLog;

public class TlStream implements Serializer {

    /**
     * Null in measure-only mode, since that constructor allocates nothing; the pooled instance
     * gets one only from wrapPooled.
     */
    public ByteBuffer buffer;
    /**
     * When true, writes add to sizeCounter instead of touching buffer, and getPosition reports
     * that total.
     */
    private boolean measureOnly;
    private int sizeCounter;

    /**
     * One instance per thread. Each wrapPooled call replaces its buffer, so an earlier stream
     * returned on the same thread is rebound too.
     */
    private static final ThreadLocal<TlStream> pool = new ThreadLocal<TlStream>() {
        @Override
        protected TlStream initialValue() {
            return new TlStream();
        }
    };

    /**
     * A ByteBuffer does not grow, so a put past this capacity throws, and the write methods log
     * it.
     */
    public TlStream(int size) {
        this.buffer = ByteBuffer.allocate(size);
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    private TlStream() {}

    public TlStream(boolean measureOnly) {
        this.measureOnly = measureOnly;
    }

    private int toUnsigned(byte v) {
        // Maps a signed byte to 0..255, so -2 becomes 254 and length prefixes compare correctly.
        return v < 0 ? v + 256 : v;
    }

    public static TlStream wrapPooled(byte[] bytes) {
        TlStream stream = pool.get();
        if (stream == null) return null;
        stream.buffer = ByteBuffer.wrap(bytes);
        stream.buffer.order(ByteOrder.LITTLE_ENDIAN);
        return stream;
    }

    public int getPosition() {
        // In measure-only mode this is the byte count so far, not a buffer offset.
        return !measureOnly ? buffer.position() : sizeCounter;
    }

    public int getLimit() {
        // The vector readers use this with getPosition to bound element counts by the bytes left.
        return buffer.limit();
    }

    /**
     * rewind sets position to 0 and keeps the limit; writeObject relies on this to copy a nested
     * stream from its start.
     */
    public void reset() {
        if (measureOnly) {
            sizeCounter = 0;
        } else {
            ((Buffer) buffer).rewind();
        }
    }

    @Override
    public void writeInt(int i) {
        try {
            if (!measureOnly) {
                buffer.putInt(i);
            } else {
                sizeCounter += 4;
            }
        } catch (Exception e) {
            FileLog.logException(e);
        }
    }

    @Override
    public int readInt() {
        try {
            return buffer.getInt();
        } catch (Exception e) {
            FileLog.logException(e);
        }
        // A read past the end logs and yields 0.
        return 0;
    }

    @Override
    public boolean readBoolean() {
        int value = readInt();
        // Values other than the two boolean constants are logged and read as false.
        if (value == 1100001) {
            return true;
        } else if (value == 1100002) {
            return false;
        }
        FileLog.log("Not bool value!");
        return false;
    }

    @Override
    public long readLong() {
        try {
            return buffer.getLong();
        } catch (Exception e) {
            FileLog.logException(e);
        }
        return 0;
    }

    @Override
    public void writeLong(long i) {
        try {
            if (!measureOnly) {
                buffer.putLong(i);
            } else {
                sizeCounter += 8;
            }
        } catch (Exception e) {
            FileLog.logException(e);
        }
    }

    @Override
    public void writeDouble(double d) {
        try {
            // Stores the raw IEEE 754 bits as a long, so NaN payloads round-trip unchanged.
            writeLong(Double.doubleToRawLongBits(d));
        } catch (Exception e) {
            FileLog.logException(e);
        }
    }

    @Override
    public double readDouble() {
        try {
            return Double.longBitsToDouble(readLong());
        } catch (Exception e) {
            FileLog.logException(e);
        }
        return 0;
    }

    @Override
    public void writeObject(TlStream s) {
        try {
            // The nested stream's limit is taken as its length.
            int length = s.getLimit();
            int fillers = 0;
            if (length <= 253) {
                if (!measureOnly) {
                    buffer.put((byte) length);
                } else {
                    sizeCounter++;
                }
                fillers = 1;
            } else {
                fillers = 4;
                if (!measureOnly) {
                    buffer.put((byte) (254));
                    // Example: 300 is over 253, so the prefix is 254, then 0x2C, 0x01, 0x00 in
                    // little-endian order, 4 bytes in all.
                    buffer.put((byte) length);
                    buffer.put((byte) (length >> 8));
                    buffer.put((byte) (length >> 16));
                } else {
                    sizeCounter += 4;
                }
            }
            if (!measureOnly) {
                // After reset, put copies s from 0 to its limit and moves s's position to that
                // limit.
                s.reset();
                buffer.put(s.buffer);
            } else {
                sizeCounter += length;
            }
            // Padding counts the prefix too: length 5 plus a 1-byte prefix is 6, so two zero bytes
            // follow.
            while ((length + fillers) % 4 != 0) {
                if (!measureOnly) {
                    buffer.put((byte) 0);
                } else {
                    sizeCounter++;
                }
                fillers++;
            }
        } catch (Exception x) {
            FileLog.logException(x);
        }
    }

    @Override
    public TlStream readObject() {
        try {
            int fillersCount = 1;
            int length = toUnsigned(buffer.get());
            // a first byte of 254 or more means a 3-byte length follows
            if (length >= 254) {
                length = (toUnsigned(buffer.get()) | (toUnsigned(buffer.get()) << 8) | (toUnsigned(buffer.get()) << 16));
                fillersCount = 4;
            }
            TlStream s = new TlStream(length);
            int oldLimit = buffer.limit();
            ((Buffer) buffer).limit(buffer.position() + length);
            s.buffer.put(buffer);
            ((Buffer) buffer).limit(oldLimit);
            ((Buffer) s.buffer).position(0);

            // Skips the same padding the writer added: length 2 plus a 1-byte prefix is 3, so one
            // byte is skipped.
            while ((length + fillersCount) % 4 != 0) {
                buffer.get();
                fillersCount++;
            }
            return s;
        } catch (Exception x) {
            FileLog.logException(x);
        }
        // Null on any failure, for example a length larger than the buffer allows.
        return null;
    }

    /**
     * Uses the same framing as writeObject, taken from a slice of an array. In measure-only mode
     * it adds the prefix size, count and padding to sizeCounter.
     */
    public void writeBytes(byte[] bytes, int offset, int count) {
        try {
            int fillers = 0;
            // 253 is the largest one-byte length: 253 plus the prefix is 254, so two zero bytes
            // pad it to 256.
            if (count <= 253) {
                if (!measureOnly) {
                    buffer.put((byte) count);
                } else {
                    sizeCounter++;
                }
                fillers = 1;
            } else {
                if (!measureOnly) {
                    buffer.put((byte) 254);
                    buffer.put((byte) count);
                    buffer.put((byte) (count >> 8));
                    buffer.put((byte) (count >> 16));
                } else {
                    sizeCounter += 4;
                }
                fillers = 4;
            }

            if (!measureOnly) {
                buffer.put(bytes, offset, count);
            } else {
                sizeCounter += count;
            }

            while ((count + fillers) % 4 != 0) {
                if (!measureOnly) {
                    buffer.put((byte) 0);
                } else {
                    sizeCounter++;
                }
                fillers++;
            }
        } catch (Exception x) {
            FileLog.logException(x);
        }
    }

    @Override
    public void writeBytes(byte[] s) {
        writeBytes(s, 0, s.length);
    }

    /**
     * Writes bytes without prefix or padding, so the reader must know the length.
     */
    public void writeRaw(byte[] s, int offset, int length) {
        try {
            if (!measureOnly) {
                buffer.put(s, offset, length);
            } else {
                sizeCounter += length;
            }
        } catch (Exception x) {
            FileLog.logException(x);
        }
    }

    @Override
    public byte[] readBytes() {
        try {
            int fillersCount = 0;
            // Mirrors writeBytes; a first byte above 253 switches to the 3-byte length.
            int length = toUnsigned(buffer.get());
            if (length <= 253) {
                fillersCount = 1;
            } else {
                fillersCount = 4;
                length = (toUnsigned(buffer.get()) | (toUnsigned(buffer.get()) << 8) | (toUnsigned(buffer.get()) << 16));
            }
            byte[] bytes = new byte[length];
            buffer.get(bytes);
            while ((length + fillersCount) % 4 != 0) {
                buffer.get();
                fillersCount++;
            }
            return bytes;
        } catch (Exception x) {
            FileLog.logException(x);
        }
        // An empty array is returned after a logged failure.
        return new byte[0];
    }

    @Override
    public void writeString(String s) {
        try {
            // null is sent as an empty byte string, so it reads back as an empty string, not null.
            byte[] sb = s != null ? s.getBytes(StandardCharsets.UTF_8): new byte[0];
            writeBytes(sb);
        } catch (Exception x) {
            FileLog.logException(x);
        }
    }

    @Override
    public String readString() {
        try {
            int fillersCount = 0;
            int length = toUnsigned(buffer.get());
            if (length <= 253) {
                fillersCount = 1;
            } else {
                fillersCount = 4;
                length = (toUnsigned(buffer.get()) | (toUnsigned(buffer.get()) << 8) | (toUnsigned(buffer.get()) << 16));
            }
            byte[] b = new byte[length];
            buffer.get(b);
            while ((length + fillersCount) % 4 != 0) {
                buffer.get();
                fillersCount++;
            }
            // Bytes are decoded as UTF-8, the same charset writeString uses.
            return new String(b, StandardCharsets.UTF_8);
        } catch (Exception x) {
            FileLog.logException(x);
        }
        return "";
    }

    @Override
    public void writeBoolean(boolean value) {
        // booleans travel as their own constructor magics
        if (!measureOnly) {
            writeInt(value ? 1100001 : 1100002);
        } else {
            // Adds 4 directly, the size writeInt would add.
            sizeCounter += 4;
        }
    }

    @Override
    public byte[] toBytes() {
        // Returns the whole backing array, not a copy. Capacity past the written position is
        // included.
        return buffer.array();
    }
}
