/*
 * Immutable set of six yes/no permissions for anonymous use, compared flag by flag and hashed as a
 * base-31 number whose digits are the flags in declaration order.
 */
package com.belvinix.model;

public final class AnonymousPermissions
{
    private final boolean sendMessage;
    private final boolean sendPrivateMessage;
    private final boolean sendMedia;
    private final boolean sendGif;
    private final boolean createRoom;
    private final boolean addPhoto;

    public AnonymousPermissions (boolean sendMessage, boolean sendPrivateMessage, boolean sendMedia, boolean sendGif, boolean createRoom, boolean addPhoto)
    {
        this.sendMessage = sendMessage;
        this.sendPrivateMessage = sendPrivateMessage;
        this.sendMedia = sendMedia;
        this.sendGif = sendGif;
        this.createRoom = createRoom;
        this.addPhoto = addPhoto;
    }

    public final boolean getAddPhoto ()
    {
        return this.addPhoto;
    }

    public final boolean getCreateRoom ()
    {
        return this.createRoom;
    }

    public final boolean getSendGif ()
    {
        return this.sendGif;
    }

    public final boolean getSendMedia ()
    {
        return this.sendMedia;
    }

    public final boolean getSendMessage ()
    {
        return this.sendMessage;
    }

    @Override
    public boolean equals (Object o)
    {
        if (this != o)
        {
            if (o instanceof AnonymousPermissions)
            {
                AnonymousPermissions that = (AnonymousPermissions) o;
                // Equal only when all six flags match; no field can be null, so plain ==
                // comparisons are enough here.
                if (this.sendMessage == that.sendMessage && this.sendPrivateMessage == that.sendPrivateMessage && this.sendMedia == that.sendMedia && this.sendGif == that.sendGif && this.createRoom == that.createRoom && this.addPhoto == that.addPhoto)
                {
                    return true;
                }
            }

            return false;
        }
        else
        {
            return true;
        }
    }

    public final boolean getSendPrivateMessage ()
    {
        return this.sendPrivateMessage;
    }

    @Override
    public int hashCode ()
    {
        // Each flag adds 1 or 0, and the running result is multiplied by 31 before the next flag
        // is added, so sendMessage ends up weighted by 31^5 and addPhoto by 1. For example, only
        // sendMessage true gives 28629151, and only addPhoto true gives 1. All six true gives the
        // largest value, 29583456, so the sum never overflows an int.
        boolean value = this.sendMessage;
        int hash = value ? 1 : 0;
        if (value)
        {
            hash = 1;
        }

        int result = hash;
        result *= 31;
        value = this.sendPrivateMessage;
        hash = value ? 1 : 0;
        if (value)
        {
            hash = 1;
        }

        result = result + hash;
        result *= 31;
        value = this.sendMedia;
        hash = value ? 1 : 0;
        if (value)
        {
            hash = 1;
        }

        result = result + hash;
        result *= 31;
        value = this.sendGif;
        hash = value ? 1 : 0;
        if (value)
        {
            hash = 1;
        }

        result = result + hash;
        result *= 31;
        value = this.createRoom;
        hash = value ? 1 : 0;
        if (value)
        {
            hash = 1;
        }

        result = result + hash;
        result *= 31;
        // The last flag uses an if/else instead of the ternary form, but it yields the same 1 or 0
        // as the earlier steps.
        int flag;
        if (this.addPhoto)
        {
            flag = 1;
        }
        else
        {
            flag = 0;
        }

        result += flag;
        return result;
    }

    @Override
    public String toString ()
    {
        // Prints every flag in declaration order, which is the same order that equals and hashCode
        // use.
        return "AnonymousPermissions(sendMessage=" + this.sendMessage + ", sendPrivateMessage=" + this.sendPrivateMessage + ", sendMedia=" + this.sendMedia + ", sendGif=" + this.sendGif + ", createRoom=" + this.createRoom + ", addPhoto=" + this.addPhoto + ")";
    }
}
