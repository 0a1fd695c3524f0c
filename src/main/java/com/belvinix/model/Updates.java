/*
 * Wraps a required updates difference object so it can be passed as a single value. Equality and
 * hashing delegate to the wrapped object.
 */
package com.belvinix.model;

import com.belvinix.schema.UpdatesDifference;

import kotlin.jvm.internal.Intrinsics;

public final class Updates
{
    private final UpdatesDifference difference;

    public Updates (UpdatesDifference difference)
    {
        // Rejects a null difference, so getDifference never returns null for an instance built
        // here.
        Intrinsics.checkNotNullParameter (difference, "difference");
        this.difference = difference;
    }

    public final UpdatesDifference getDifference ()
    {
        return this.difference;
    }

    @Override
    public boolean equals (Object o)
    {
        if (this != o)
        {
            if (o instanceof Updates)
            {
                Updates that = (Updates) o;
                if (Intrinsics.areEqual (this.difference, that.difference))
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
        UpdatesDifference value = this.difference;
        // Returns the wrapped object's hashCode, so two Updates over equal differences hash alike;
        // the 0 branch isn't reached for an instance built through the checked constructor.
        return (value != null) ? value.hashCode() : 0;
    }

    @Override
    public String toString ()
    {
        return "Updates(difference=" + this.difference + ")";
    }
}
