/*
 * Lets a panel receive the activity results that StorePanel forwards to it.
 */
package com.belvinix.ui.coinpacks;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
