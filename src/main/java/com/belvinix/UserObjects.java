/*
 * Reads per-user values for screens through static helpers that all accept a null User and fall
 * back to 0, false, an empty string or null. getName, getDisplayName and getSortName all go
 * through getUserName, so changing how a name is built changes every one of them. Colours come
 * from two places: getColorForId defers to AvatarDrawable, while getNameColor picks from the local
 * palette. Online state compares the status expiry with NetworkManager's server time, and isSelf
 * compares with Session's user id.
 */
package com.belvinix;

import com.belvinix.schema.FileLocationBase;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.User;
import com.belvinix.schema.UserStatusVariant1;

/**
 * What the screens read off a User: its id, names and online state.
 */
public class UserObjects {

    public static int getUserId(User user) {
        // A null user gives 0, so callers can't tell it apart from a user whose id is 0.
        return user == null ? 0 : user.id;
    }

    /**
     * The avatar's gender is photo.version, 1 for a boy (as AvatarView2 draws it).
     */
    public static boolean isMale(User user) {
        return user != null && user.photo != null && user.photo.version == 1;
    }

    public static boolean isSelf(User user) {
        // Either the self flag or an id equal to the session's user id makes it true. The session
        // id is read on every call, so the result follows a change of account.
        return user != null && (user.self || user.id == Session.getUserId());
    }

    /**
     * The shown name, built from lastName and phone as ContactsScreen and SetAdminsFragment build
     * it; a user with neither shows firstName (ActionFeedItemView puts a name there to show it).
     */
    public static String getUserName(User user) {
        if (user == null) {
            return "";
        }
        String name = ContactsController.formatName(user.lastName, user.phone);
        // Only an empty result falls back to firstName; when firstName is null the empty string is
        // returned, never null.
        if (name.length() == 0 && user.firstName != null) {
            name = user.firstName;
        }
        return name;
    }

    /**
     * The colour a user's name is drawn in: one of the avatar colours, by the user's id.
     */
    public static int getColorForId(int id) {
        return com.belvinix.ui.components.AvatarDrawable.getColorForId(id);
    }

    /**
     * The file of the user's avatar picture: users carry none (their avatar is drawn from
     * photo), so there is none to load and the placeholder stands.
     */
    public static FileLocationBase getPhoto(User user) {
        return null;
    }

    public static String getPhotoTag(User user) {
        return null;
    }

    public static String getName(User user) {
        return getUserName(user);
    }

    /**
     * The name contacts are sorted and sectioned by, in upper case.
     */
    public static String getSortName(User user) {
        // toUpperCase with no locale uses the device default, so the same name may sort
        // differently under another locale.
        return getUserName(user).toUpperCase();
    }

    /**
     * Online while the status is the online kind (whose kind field holds when it expires); with
     * checkExpiry the expiry must also lie ahead of the server time.
     */
    public static boolean isOnline(User user, boolean checkExpiry) {
        // instanceof is also false for a null status, so a user with no status is offline. With
        // checkExpiry false, any online-kind status counts, expired or not.
        return user != null && user.status instanceof UserStatusVariant1
                && (!checkExpiry || user.status.kind > NetworkManager.getInstance().getServerTime());
    }

    public static String getDisplayName(User user) {
        return getUserName(user);
    }

    /**
     * The wire's User carries no verified mark, so no user counts as verified.
     */
    public static boolean isVerified(User user) {
        return false;
    }

    /**
     * A user's avatar is drawn from the clothes they wear, not from a photo file, so there is no
     * file to load: views draw their placeholder.
     */
    public static FileLocationBase getAvatarLocation(User user) {
        return null;
    }

    public static int getAvatarOrientation(User user) {
        return 0;
    }

    private static final int[] nameColors = {0xffca5650, 0xffd87b29, 0xff4e92cc, 0xff50b232, 0xff42b1a8, 0xff4e92cc, 0xffd4527e};

    /**
     * The colour a user's name is shown in, picked by the user id.
     */
    public static int getNameColor(int userId) {
        // Math.abs lets negative ids pick a colour: id -9 gives 9 % 7 = 2, the third entry, the
        // same as id 9. Non-negative ids that are 7 apart always share a colour.
        return nameColors[Math.abs(userId) % nameColors.length];
    }

    /**
     * Whether the user is the app's own service account. The server names no such account, so no
     * user is one.
     */
    public static boolean isServiceUser(int userId) {
        return false;
    }
}
