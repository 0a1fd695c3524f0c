/*
 * Serializes a PrivacyRule variant that carries no data, only its magic number.
 */
package com.belvinix.schema;

public class StatusRequest extends PrivacyRule {
    public static int statusMagic = 1657002;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(statusMagic);
    }
}
