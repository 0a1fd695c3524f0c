/*
 * EmptyResult variant that serializes to its class id and nothing else.
 */
package com.belvinix.schema;

public class EmptyUpdates extends EmptyResult {
   public static int classId = 0x194c91;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
    }
}
