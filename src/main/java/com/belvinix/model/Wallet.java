/*
 * Immutable holder of a single int amount. Two wallets are equal when their amounts match, and the
 * amount itself serves as the hash.
 */
package com.belvinix.model;

public final class Wallet
{
    private final int amount;

    public Wallet (int amount)
    {
        this.amount = amount;
    }

    public final int getAmount ()
    {
        return this.amount;
    }

    @Override
    public boolean equals (Object o)
    {
        if (this != o)
        {
            if (o instanceof Wallet)
            {
                Wallet that = (Wallet) o;
                if (this.amount == that.amount)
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
        // Using the amount directly keeps equal wallets' hashes equal, and a negative amount
        // simply gives a negative hash.
        return this.amount;
    }

    @Override
    public String toString ()
    {
        return "Wallet(amount=" + this.amount + ")";
    }
}
