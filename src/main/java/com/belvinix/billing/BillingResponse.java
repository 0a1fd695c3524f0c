/*
 * Carries a purchase outcome as a code and a message fixed at construction and never changed.
 * isSuccess tests for code 0 alone, so every other value counts as a failure, including codes
 * outside those listed; callers tell failures apart through getCode.
 */
package com.belvinix.billing;

/**
 * The outcome of a purchase: code 0 is success; 1 a failed product query, 2 a failed verification,
 * 3 billing unavailable and 4 cancelled by the user. The message is for logs only.
 */
public class BillingResponse {

    private final int code;
    private final String message;

    public BillingResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }
}
