/*
 * A rule with no fields: its whole encoding is its constructor id.
 */
package com.belvinix.schema;

public class EmptyMarker2 extends PrivacyRule {
    public static int constructorId = 1657003;

    public void serialize(Serializer serializer) {
        serializer.writeInt( constructorId);
    }
}
