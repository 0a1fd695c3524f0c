/*
 * Callback receiving Albums, used by ChatManager2.loadDialog for store loads.
 */
package com.belvinix;

import com.belvinix.schema.Albums;

public interface DialogResultCallback {
    void onResult(Albums res);
}
