/*
 * Empty interface with no members; AppComponent implements it.
 */
package com.belvinix.controllers;

public interface Marker {

}
