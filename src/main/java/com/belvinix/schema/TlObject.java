/*
 * Base of every serializable type: subclasses must implement serialize, may override deserialize
 * and reset, and inherit computeSize.
 */
package com.belvinix.schema;

public abstract class TlObject {
    public abstract void serialize(Serializer serializer);

    public void deserialize(Serializer serializer, boolean instance) {
    }

    public void reset() {
    }

    private static final ThreadLocal<TlStream> threadBuffer = new ThreadLocal<TlStream>() {
        @Override
        protected TlStream initialValue() {
            return new TlStream(true);
        }
    };

    /**
     * Measures an object by serializing it into a per-thread stream that is reset first, so
     * earlier measurements don't add up; the result is the position reached.
     */
    public int computeSize() {
        TlStream stream = threadBuffer.get();
        if (stream == null) {
            return 0;
        }
        stream.reset();
        serialize(stream);
        return stream.getPosition();
    }
}
