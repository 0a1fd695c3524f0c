/*
 * Abstract base with no members, used as the common type for empty results such as
 * EmptyTypeResult.
 */
package com.belvinix.schema;

public abstract class EmptyResult extends TlObject {
}
