/*
 * An abstract TlObject subtype that declares no members of its own.
 */
package com.belvinix.schema;

public abstract class AbstractPayload extends TlObject {

}
