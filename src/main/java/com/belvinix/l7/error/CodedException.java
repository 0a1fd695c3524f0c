/*
 * Checked exception that carries an int code alongside its message; the code is fixed at
 * construction and can only be read afterwards.
 */
package com.belvinix.l7.error;

/**
 * Exception containing both message and code
 */
public final class CodedException extends Exception {

    private final int code;

    public CodedException(final String message, final int code) {
        super(message);

        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
