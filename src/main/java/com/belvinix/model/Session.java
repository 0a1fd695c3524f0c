/*
 * Immutable login session tying a session id and a token to a user. The constructor requires all
 * three values, and equality, hashing and the text form each cover all three.
 */
package com.belvinix.model;

import com.belvinix.schema.User;

import kotlin.jvm.internal.Intrinsics;

public final class Session
{
    private final String sessionId;
    private final String token;
    private final User user;

    public Session (String sessionId, String token, User user)
    {
        // The failure message names the id parameter "id", the same label toString prints, rather
        // than the field name sessionId.
        Intrinsics.checkNotNullParameter (sessionId, "id");
        Intrinsics.checkNotNullParameter (token, "token");
        Intrinsics.checkNotNullParameter (user, "user");
        this.sessionId = sessionId;
        this.token = token;
        this.user = user;
    }

    public final String getSessionId ()
    {
        return this.sessionId;
    }

    public final String getToken ()
    {
        return this.token;
    }

    public final User getUser ()
    {
        return this.user;
    }

    @Override
    public boolean equals (Object o)
    {
        if (this != o)
        {
            if (o instanceof Session)
            {
                Session that = (Session) o;
                // Two sessions are equal only when the id, token and user all match. User equality
                // is whatever User.equals defines.
                if (Intrinsics.areEqual (this.sessionId, that.sessionId) && Intrinsics.areEqual (this.token, that.token) && Intrinsics.areEqual (this.user, that.user))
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

    @Override
    public int hashCode ()
    {
        String text = this.sessionId;
        // The hash follows the 31-multiplier pattern over id, then token, then user. For an
        // instance built through this constructor, the null branches always yield a real hashCode,
        // because all three values were checked there.
        int result = ((text != null) ? text.hashCode() : 0) * 31;
        text = this.token;
        result = (result + ((text != null) ? text.hashCode() : 0)) * 31;
        User sessionUser = this.user;
        return result + ((sessionUser != null) ? sessionUser.hashCode() : 0);
    }

    @Override
    public String toString ()
    {
        return "Session(id=" + this.sessionId + ", token=" + this.token + ", user=" + this.user + ")";
    }
}
