/*
 * The true variant of BoolResult; it has no fields, so serialize writes only its tag.
 */
package com.belvinix.schema;

public class BoolTrue extends BoolResult {
    public static int constructorId = 1100002;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
    }
}
