/*
 * API request for messages.sendTyping that writes the peer and then the action as nested objects,
 * and decodes the reply through BoolResult.parse.
 */
package com.belvinix.schema;

public class SendTypingRequest extends TlObject implements ApiMethod {
  public static int CONSTRUCTOR_ID = 2200001;

  public Peer peer;
  public SendMessageAction action;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    peer.serialize(writer);
    action.serialize(writer);
  }

  @Override
  public String methodName() {
    return "messages.sendTyping";
  }

  @Override
  public TlObject parseResponse(Serializer reader, int magic, boolean throwError) {
    return BoolResult.parse(reader, magic, throwError);
  }
}
