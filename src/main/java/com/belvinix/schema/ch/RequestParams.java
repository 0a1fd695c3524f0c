/*
 * Holds the parameter map that RequestTask turns into a JSON request body.
 */
package com.belvinix.schema.ch;

import java.util.HashMap;

public class RequestParams {
    private HashMap<String, Object> params;

    public RequestParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

}
