/*
 * Immutable value holding an enabled flag and a list of mediator names; equality, hashing and the
 * text form all cover both fields.
 */
package com.belvinix.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AdConfig
{
    private final List<String> mediators;
    private final boolean enabled;

    public AdConfig (boolean enabled, List<String> mediators)
    {
        this.enabled = enabled;
        this.mediators = mediators;
    }

    public final boolean getEnabled ()
    {
        return this.enabled;
    }

    public final List<String> getMediators ()
    {
        return this.mediators;
    }

    @Override
    public boolean equals (Object o)
    {
        if (this != o)
        {
            if (o instanceof AdConfig)
            {
                AdConfig that = (AdConfig) o;
                // Intrinsics.areEqual treats two null lists as equal, which matches hashCode
                // mapping a null list to 0, so equal configs always hash alike.
                if (this.enabled == that.enabled && Intrinsics.areEqual (this.mediators, that.mediators))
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
        boolean value = this.enabled;
        // True gives 1 and false gives 0, and the following if sets the same 1 again. For example,
        // enabled true with a null list hashes to 1*31+0 = 31.
        int hash = value ? 1 : 0;
        if (value)
        {
            hash = 1;
        }

        return hash * 31 + (this.mediators != null ? this.mediators.hashCode () : 0);
    }

    @Override
    public String toString ()
    {
        return "AdConfig(enabled=" + this.enabled + ", mediators=" + this.mediators + ")";
    }
}
