/*
 * Abstract base holding id, size, accessHash, date and count for subclasses.
 */
package com.belvinix.schema;

public abstract class RecordBase extends TlObject {

    public long id;
    public long size;
    public long accessHash;
    public long date;
    public int count;

}
