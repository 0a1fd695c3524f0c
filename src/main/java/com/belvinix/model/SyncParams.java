/*
 * Immutable pair of a pts value and a count, compared on both fields and hashed as pts*31+count.
 */
package com.belvinix.model;

public final class SyncParams
{
    private final int pts;
    private final int count;

    public SyncParams (int pts, int count)
    {
        this.pts = pts;
        this.count = count;
    }

    public final int getCount ()
    {
        return this.count;
    }

    public final int getPts ()
    {
        return this.pts;
    }

    @Override
    public boolean equals (Object o)
    {
        if (this != o)
        {
            if (o instanceof SyncParams)
            {
                SyncParams that = (SyncParams) o;
                if (this.pts == that.pts && this.count == that.count)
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
        // For example, pts 10 and count 5 hash to 315. Swapping the two gives 5*31+10 = 165, so
        // order matters, though different pairs can still collide.
        return this.pts * 31 + this.count;
    }

    @Override
    public String toString ()
    {
        return "SyncParams(pts=" + this.pts + ", count=" + this.count + ")";
    }
}
