/*
 * API request for messages.reportSpam. It writes its id followed by the report object's own
 * serialization, and the reply is decoded by BoolResult.parse.
 */
package com.belvinix.schema;

public class ReportSpamRequest extends TlObject implements ApiMethod {

  public static int constructorId = 2500009;

  public AbstractLocation report;

  public ReportSpamRequest() {
  }

  @Override
  public void serialize(Serializer os) {
        os.writeInt(constructorId);
        this.report.serialize(os);
    }

    @Override
    public String methodName() {
        return "messages.reportSpam";
    }

    @Override
    public TlObject parseResponse(Serializer is, int magic, boolean exception) {
        return BoolResult.parse(is, magic, exception);
    }
}
