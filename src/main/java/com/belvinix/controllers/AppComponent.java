/*
 * Implements Marker; its constructor takes an application context and keeps no state.
 */
package com.belvinix.controllers;

import android.content.Context;

public class AppComponent implements Marker {


    public AppComponent(Context applicationContext) {

    }
}
