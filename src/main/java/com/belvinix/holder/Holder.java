package com.belvinix.holder;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.context.GlobalContext;

/**
 * Single instance, built once when the class loads; the private constructor prevents any other.
 * The controllers resolve their use cases from Koin through it.
 */
public final class Holder implements KoinComponent {
    public final static Holder instance;

    static {
        instance = new Holder();
    }

    private Holder() {

    }

    @Override
    public Koin getKoin() {
        return GlobalContext.INSTANCE.get();
    }

}
