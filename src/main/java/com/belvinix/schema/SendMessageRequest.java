/*
 * API request for messages.sendMessage: flags, target peer, an optional reply id (flag value 1),
 * an optional entities vector (flag value 2), then the message text. The reply is parsed by
 * AlbumCoverParser.parse.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class SendMessageRequest extends TlObject implements ApiMethod {
  public static int CONSTRUCTOR_ID = 2400001;

  public int flags;
  public Peer peer;
  public int replyToMsgId;
  public ArrayList<MessageEntity> entities = new ArrayList<>();
  public String message;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeInt(flags);
    peer.serialize(writer);
    // Flag bits are not derived from the fields, so the caller must set value 1 or 2 for
    // replyToMsgId or entities to be sent.
    if ((flags & 1) != 0) {
      writer.writeInt(replyToMsgId);
    }
    if ((flags & 2) != 0) {
      writer.writeInt(ObjectVector.vectorMagic);
      int count = entities.size();
      writer.writeInt(count);
      for (int i = 0; i < count; i++) {
        entities.get(i).serialize(writer);
      }
    }
    writer.writeString(message);
  }

  @Override
  public String methodName() {
    return "messages.sendMessage";
  }

  @Override
  public TlObject parseResponse(Serializer reader, int magic, boolean throwError) {
    return AlbumCoverParser.parse(reader, magic, throwError);
  }
}
