/*
 * Empty abstract subclass of TlObject that declares no fields or methods.
 */
package com.belvinix.schema;

public abstract class Update extends TlObject {
}
