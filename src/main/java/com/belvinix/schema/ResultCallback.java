/*
 * A callback that receives a decoded result together with a status object.
 */
package com.belvinix.schema;

public interface ResultCallback {

    void onResult(TlObject result, StatusNotice status);
}
