/*
 * Encodes a UserFull variant as a flags word derived from two booleans, four nested objects and
 * two trailing ints, written and read in the same order.
 */
package com.belvinix.schema;

import com.belvinix.protocol.dto.UserWhitelistRights;

public class SettingsBox extends UserFull {
    public static int settingsMagic = 1500108;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(settingsMagic);
        // Bit 0 mirrors blocked and bit 1 mirrors phoneCallsAvailable, while other bits pass
        // through. For example, flags 4 with blocked true and calls false gives 5.
        flags = blocked ? (flags |= 1) : (flags &= ~1);
        flags = phoneCallsAvailable ? (flags |= 2) : (flags &= ~2);
        stream.writeInt(flags);
        user.serialize(stream);
        notifySettings.serialize(stream);
        botInfo.serialize(stream);
        pinnedMessage.serialize(stream);
        stream.writeInt(commonChats);
        stream.writeInt(folderId);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        flags = stream.readInt();
        // The booleans are rebuilt from the same two bits, so a round trip keeps them in step with
        // flags.
        blocked = (flags & 1) != 0;
        phoneCallsAvailable = (flags & 2) != 0;
        // Each nested object is preceded by its own constructor int, read just before its parser
        // runs.
        int constructor = stream.readInt();
        user = User.parse(stream, constructor, exception);
        constructor = stream.readInt();
        notifySettings =UserWhitelistRights.parse(stream, constructor, exception);
        constructor = stream.readInt();
        botInfo = PeerNotifySettings.parse(stream, constructor, exception);
        constructor = stream.readInt();
        pinnedMessage = PeerReportSettings.deserialize(stream, constructor, exception);
        commonChats = stream.readInt();
        folderId = stream.readInt();
    }
}
