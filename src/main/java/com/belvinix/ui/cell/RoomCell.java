/*
 * A RoomListItem whose setRoom and getRoom pass through to setInfo and to the inherited room
 * field.
 */
package com.belvinix.ui.cell;

import android.content.Context;

import com.belvinix.schema.Room;

/**
 * A row of the public rooms the user administers; it keeps the room it shows for the tap.
 */
public class RoomCell extends RoomListItem {

    public RoomCell(Context context) {
        super(context);
    }

    public void setRoom(Room room) {
        setInfo(room);
    }

    public Room getRoom() {
        // Returns whatever room was last bound, null included.
        return room;
    }
}
