/*
 * PeerReportSettings variant with no fields; only its magic is written.
 */
package com.belvinix.schema;

public class Marker extends PeerReportSettings {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
    }

    public static int MAGIC = 1880002;
}
