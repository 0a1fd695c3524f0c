/*
 * Immutable pair of a pts value and a date, compared on both fields and hashed as pts*31+date.
 */
package com.belvinix.model;

public final class UpdatesState
{
    private final int pts;
    private final int date;

    public UpdatesState (int pts, int date)
    {
        this.pts = pts;
        this.date = date;
    }

    public final int getDate ()
    {
        return this.date;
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
            if (o instanceof UpdatesState)
            {
                UpdatesState that = (UpdatesState) o;
                if (this.pts == that.pts && this.date == that.date)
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
        // For example, pts 7 and date 100 hash to 317, while the same numbers swapped give 3107.
        // Large values wrap in int arithmetic.
        return this.pts * 31 + this.date;
    }

    @Override
    public String toString ()
    {
        return "UpdatesState(pts=" + this.pts + ", date=" + this.date + ")";
    }
}
