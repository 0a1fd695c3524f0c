/*
 * Single-method interface through which callers obtain a Marker configuration.
 */
package com.belvinix;

import com.belvinix.controllers.Marker;

public interface ConfigProvider {

    Marker getConfig();
}
