/*
 * Holds chat fields only. No parse, serialize or deserialize is declared here, so any wire layout
 * comes from TlObject or subclasses.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class ChatFullBase extends TlObject {
    public int flags;
    public String wallpaper;
    public Peer photo;
    /**
     * members starts as an empty list, not null, so callers can append at once.
     */
    public ArrayList<DocumentAttribute> members = new ArrayList<>();
    public String title;
    public int chatId;
    public String about;
    public String language;
    public InputPhoto botInfo;
    public InputAlbum pinnedMessage;
    public InputFile notifySettings;
    public InputFile exportedInvite;
    public String theme;
}
