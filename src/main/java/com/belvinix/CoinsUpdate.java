/*
 * A holder for the wallet passed with COINS_UPDATED.
 */
package com.belvinix;

import com.belvinix.model.Wallet;

/**
 * The argument of COINS_UPDATED: the wallet just loaded.
 */
public class CoinsUpdate {
    public Wallet balance;
}
