/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.belvinix.schema;

class EmptyMarker {
}
