/*
 * Checked exception pairing a message with its underlying cause throwable.
 */
package com.belvinix.l7.error;

public final class WrappedException extends Exception {

    public WrappedException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
