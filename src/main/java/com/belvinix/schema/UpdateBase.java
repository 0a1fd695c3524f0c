/*
 * Abstract base for update records; it adds no fields or methods.
 */
package com.belvinix.schema;

public abstract class UpdateBase extends TlObject {
}
