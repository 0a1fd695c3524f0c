/*
 * Contract each request type implements so it can be sent and have its reply parsed.
 */
package com.belvinix.schema;

public interface ApiMethod {
    void serialize(Serializer stream);
    String methodName();
    int computeSize();
    TlObject parseResponse(Serializer stream, int magic, boolean exception);
}
