/*
 * Base for update variants. It holds the union of fields its subclasses read and write, and each
 * subclass uses only its own subset. fromReader compares the magic against each subclass's
 * constant in turn, creates the first match and lets it deserialize itself. The stream must
 * already be positioned after the magic.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class Update2 extends TlObject {

    /**
     * Each shown variant uses only a few of these fields; for example, UpdateStringValue uses
     * first, third and text, while UpdateIntValue and UpdateUserIdValue both use value.
     */
    public int qts;
    public int flags;
    public int pts;
    public SendMessageAction action;
    public boolean pinned;
    /**
     * The lists start empty rather than null, so a subclass's deserialize can add to them directly
     * and serialize can take their size without a null check.
     */
    public ArrayList<Integer> ids = new ArrayList<>();
    public int second;
    public int first;
    public int seq;
    public int third;
    public Peer peer;
    public int ttl;
    public String label;
    public MessageMedia media;
    public ArrayList<MessageEntity> entities = new ArrayList<>();
    public UserStatus status;
    public Photo photo;
    public int value;
    public PeerNotifySettings notifySettings;
    public int count;
    public String text;
    public RoomPhoto roomPhoto;
    public ArrayList<Integer> otherIds = new ArrayList<>();
    public WebPageBase webPage;
    public int ptsCount;
    public int date;
    public int chatId;
    public int userId;
    public int peerId;
    public int roomId;
    public int startIndex;
    public int endIndex;
    public int offset;
    public int limit;
    public int muteUntil;
    public int sequence;
    public int timestamp;

    public static Update2 fromReader(Serializer stream, int magic, boolean exception) {
        Update2 result = null;
        // The tests run in order and the first constant equal to magic wins, so if two classes
        // shared a constant, the later one would never be chosen.
        if (SingleItemContainer.classId == magic) {
            result = new SingleItemContainer();
        } else if (MediaContainer.classId == magic) {
            result = new MediaContainer();
        } else if (ExtendedInputRecord.constructorId == magic) {
            result = new ExtendedInputRecord();
        } else if (UserStatusUpdate.CONSTRUCTOR_ID == magic) {
            result = new UserStatusUpdate();
        } else if (UserStatusUpdateSimple.CONSTRUCTOR_ID == magic) {
            result = new UserStatusUpdateSimple();
        } else if (IdsContainer.classId == magic) {
            result = new IdsContainer();
        } else if (UserSetting.MAGIC == magic) {
            result = new UserSetting();
        } else if (UpdateIdList.CONSTRUCTOR_ID == magic) {
            result = new UpdateIdList();
        } else if (MediaRequest.magic == magic) {
            result = new MediaRequest();
        } else if (SettingsSnapshot.constructorId == magic) {
            result = new SettingsSnapshot();
        } else if (UpdateBox.updateMagic == magic) {
            result = new UpdateBox();
        } else if (PeerRange.constructorId == magic) {
            result = new PeerRange();
        } else if (HistoryMessage.TYPE_ID == magic) {
            result = new HistoryMessage();
        } else if (SettingsNote.constructorId == magic) {
            result = new SettingsNote();
        } else if (IntMessage.CONSTRUCTOR_ID == magic) {
            result = new IntMessage();
        } else if (UpdateIntValue.MAGIC == magic) {
            result = new UpdateIntValue();
        } else if (PeerSettings.magic == magic) {
            result = new PeerSettings();
        } else if (WebPageUpdate.CONSTRUCTOR_ID == magic) {
            result = new WebPageUpdate();
        } else if (UpdateUserIdValue.MAGIC == magic) {
            result = new UpdateUserIdValue();
        } else if (UpdateSingleInt.CONSTRUCTOR_ID == magic) {
            result = new UpdateSingleInt();
        } else if (TtlDays.CONSTRUCTOR_ID == magic) {
            result = new TtlDays();
        } else if (Settings.CONSTRUCTOR_ID == magic) {
            result = new Settings();
        } else if (FlagsPairRecord.constructorId == magic) {
            result = new FlagsPairRecord();
        } else if (NotifySettingsUpdate.CONSTRUCTOR_ID == magic) {
            result = new NotifySettingsUpdate();
        } else if (UpdateStringValue.MAGIC == magic) {
            result = new UpdateStringValue();
        } else if (PersonalStatusSetup.magic == magic) {
            result = new PersonalStatusSetup();
        } else if (ProfileUpdate.magic == magic) {
            result = new ProfileUpdate();
        } else if (IntListContainer.classId == magic) {
            result = new IntListContainer();
        } else if (IntListResult.constructorId == magic) {
            result = new IntListResult();
        } else if (RegisterProfileRequest.magic == magic) {
            result = new RegisterProfileRequest();
        } else if (IdValueMessage.magic == magic) {
            result = new IdValueMessage();
        } else if (MuteSettingsUpdate.CONSTRUCTOR_ID == magic) {
            result = new MuteSettingsUpdate();
        }
        // This path returns before deserialize is reached, so an unknown magic gives either an
        // exception or null, never a partly filled object.
        if (result == null) {
            if (exception) {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.Update", magic));
            } else {
                return null;
            }
        }
        // Only a created variant reaches this point, and its own deserialize decides how many
        // further values it reads; UpdateIntValue, for example, reads one int.
        result.deserialize(stream, exception);
        return result;
    }
}
