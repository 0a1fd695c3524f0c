/*
 * Base type for notification settings. parse maps a magic to FlagIntStringRecord or EmptyRecord
 * and lets the chosen subtype read its own body.
 */
package com.belvinix.schema;

public abstract class PeerNotifySettings extends TlObject {

    public int flags;
    public int muteUntil;
    public boolean muted;
    public String sound;

    public PeerNotifySettings() {
    }

    public static PeerNotifySettings parse(Serializer is, int magic, boolean exception) {
        PeerNotifySettings result = null;
        if (FlagIntStringRecord.constructorId == magic) {
            result = new FlagIntStringRecord();
        } else if (EmptyRecord.constructorId == magic) {
            result = new EmptyRecord();
        } else if (exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.PeerNotifySettings", magic));
        }

        if (result != null) {
            result.deserialize(is, exception);
        }

        return result;
    }
}
