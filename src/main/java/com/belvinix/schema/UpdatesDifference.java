/*
 * Base for the lists and counters of an updates difference. parse compares magic with four class
 * ids in turn, builds the first match and lets it deserialize.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class UpdatesDifference extends TlObject {

    public ArrayList<Message> newMessages = new ArrayList<>();
    public ArrayList<Update2> otherUpdates = new ArrayList<>();
    public ArrayList<Room> rooms = new ArrayList<>();
    public ArrayList<User> users = new ArrayList<>();
    public ArrayList<Album> albums = new ArrayList<>();
    /**
     * state and intermediateState start as null, while the lists start empty.
     */
    public UpdatesState state;
    public int qts;
    public int date;
    public int pts;
    public UpdatesState intermediateState;

    public static UpdatesDifference parse(Serializer stream, int magic, boolean exception) {
        UpdatesDifference result = null;
        if (ChatFullInfo.MAGIC == magic) {
            result = new ChatFullInfo();
        } else if (DialogsBox.dialogsMagic == magic) {
            result = new DialogsBox();
        } else if (PairBox.pairMagic == magic) {
            result = new PairBox();
        } else if (SetIntValue.constructorId == magic) {
            result = new SetIntValue();
        } else if (exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.UpdatesDifference", magic));
        }
        if (result == null) {
            return null;
        }
        result.deserialize(stream, exception);
        return result;
    }
}
