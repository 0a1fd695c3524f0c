package com.belvinix.schema;

/**
 * Base type holding a single {@link InputFile}.
 */
public abstract class ObjectHolder extends TlObject {

    /**
     * This is null until assigned, and nothing here reads or writes it.
     */
    public InputFile value;
}
