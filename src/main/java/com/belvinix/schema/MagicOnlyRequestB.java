/*
 * SendMessageAction variant without fields; only the magic is written.
 */
package com.belvinix.schema;

public class MagicOnlyRequestB extends SendMessageAction {

    public static int magic = 1030003;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
    }
}
