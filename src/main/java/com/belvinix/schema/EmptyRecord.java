/*
 * Notify-settings variant with no fields of its own, so serialize emits only its tag.
 */
package com.belvinix.schema;

public class EmptyRecord extends PeerNotifySettings {
    public static int constructorId = 1330002;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
    }
}
