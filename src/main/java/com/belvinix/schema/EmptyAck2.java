/*
 * Has no body, so serializing writes MAGIC alone.
 */
package com.belvinix.schema;

public class EmptyAck2 extends InputPhoto2 {
    public static int MAGIC = 1659003;

    @Override
    public void serialize(Serializer out) {
        out.writeInt(MAGIC);
    }
}
