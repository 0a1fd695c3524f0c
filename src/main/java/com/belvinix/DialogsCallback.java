/*
 * Both methods are called on the storage queue's thread; an implementer that does not override
 * onError ignores failures.
 */
package com.belvinix;

import com.belvinix.l7.error.CodedException;
import com.belvinix.schema.Dialogs;

/**
 * Told when MessagesController.loadDialogs has taken in a dialogs list, or why it could not.
 */
public interface DialogsCallback {
    void onResult(Dialogs dialogs);

    default void onError(CodedException error) {
    }
}
