/*
 * Abstract base whose subclasses share two int fields, volumeId and localId.
 */
package com.belvinix.schema;

public abstract class AbstractLocation extends TlObject {
    public int volumeId;
    public int localId;
}
