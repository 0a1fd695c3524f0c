/*
 * API request for account.updateNotifySettings writing the peer and a ChatFolderSettings object in
 * turn, with the reply decoded as a BoolResult.
 */
package com.belvinix.schema;

public class UpdateNotifySettingsRequest extends TlObject implements ApiMethod {
  public static int CONSTRUCTOR_ID = 2000003;

  public Peer peer;
  public ChatFolderSettings settings;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    peer.serialize(writer);
    settings.serialize(writer);
  }

  @Override
  public String methodName() {
    return "account.updateNotifySettings";
  }

  @Override
  public TlObject parseResponse(Serializer reader, int magic, boolean throwError) {
    return BoolResult.parse(reader, magic, throwError);
  }
}
