/*
 * Abstract base giving subclasses 64-bit start and end fields.
 */
package com.belvinix.schema;

public abstract class TimeRange extends TlObject {
  public long start;
  public long end;
}
