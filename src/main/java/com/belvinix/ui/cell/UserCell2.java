/*
 * Narrows UserCell to users. Its setData and setUser overloads all end in UserCell.setData, and
 * setUseDivider, updateStatus and applyFlags forward to the parent's separator and refresh logic,
 * so the parent's stored object stays the single source of what is shown.
 */
package com.belvinix.ui.cell;

import android.content.Context;

import com.belvinix.schema.User;

/**
 * UserCell as used by the contact and member lists: the status line is given with the user, and
 * the row carries a contact status.
 */
public class UserCell2 extends UserCell {

    public enum ContactStatus {
        NONE, YOU, MUTUAL, ADMIN
    }

    private ContactStatus hint = ContactStatus.NONE;

    public UserCell2(Context context, int padding, int type) {
        super(context, padding, type);
    }

    public UserCell2(Context context, int padding) {
        super(context, padding, 0);
    }

    /**
     * The status is passed as null, so the row shows no status line.
     */
    public void setData(User user, CharSequence name) {
        setData(user, name, null);
    }

    public void setUser(User user, CharSequence name, CharSequence status) {
        setData(user, name, status);
    }

    /**
     * Kept with the row; no string resource exists yet to show it.
     */
    public void setHint(ContactStatus value) {
        hint = value;
    }

    public void setUseDivider(boolean value) {
        setUseSeparator(value);
    }

    /**
     * Shows the row again when it shows the user with this id.
     */
    public void updateStatus(int userId) {
        // The row refreshes only when it currently shows a User with this id; rooms and other
        // users are left alone. This lets a caller send one status change to every visible row.
        if (getCurrentObject() instanceof User && ((User) getCurrentObject()).id == userId) {
            update();
        }
    }

    public void applyFlags(int mask) {
        updateFlags(mask);
    }
}
