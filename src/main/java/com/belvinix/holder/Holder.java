package com.belvinix.holder;

/**
 * Single instance, built once when the class loads; the private constructor prevents any other.
 */
public final class Holder {
    public final static Holder instance;

    static {
        instance = new Holder();
    }

    private Holder() {

    }

}
