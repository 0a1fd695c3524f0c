/*
 * Base for full user data holding block state, the user, settings objects and counters; parse
 * builds a SettingsBox only when the tag equals SettingsBox.settingsMagic.
 */
package com.belvinix.schema;

import com.belvinix.protocol.dto.UserWhitelistRights;

public abstract class UserFull extends TlObject {
    public int flags;
    public boolean blocked;
    public boolean phoneCallsAvailable;
	public User user;
    public UserWhitelistRights notifySettings;
    public PeerNotifySettings botInfo;
	public PeerReportSettings pinnedMessage;
    public int commonChats;
    public int folderId;

    public static UserFull parse(Serializer serializer, int magic, boolean strict) {
        if (SettingsBox.settingsMagic == magic){
            SettingsBox settingsBox = new SettingsBox();
            settingsBox.deserialize(serializer, strict);
            return settingsBox;
        }

        // Any other tag throws in strict mode and yields null otherwise.
        if (strict) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.UserFull", magic));
        }

        return null;
    }
}
