/*
 * Empty abstract base that repository classes extend; it holds no state.
 */
package com.belvinix.data.gateways.impl;

public abstract class BaseRepository {

    public BaseRepository() {
    }
}
