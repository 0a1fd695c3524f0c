/*
 * API request for store.setUserGifts sending flags, a user and a vector of 64-bit gift ids; the
 * reply is a BoolResult.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class SetUserGiftsRequest extends TlObject implements ApiMethod {
  public static int CONSTRUCTOR_ID = 4300004;

  public int flags;
  public InputUser user;
  public ArrayList<Long> giftIds = new ArrayList<>();

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeInt(flags);
    user.serialize(writer);
    writer.writeInt(ObjectVector.vectorMagic);
    int count = giftIds.size();
    writer.writeInt(count);
    for (int i = 0; i < count; i++) {
      // Gift ids are written as bare longs with no per-element magic; a null entry fails when
      // unboxed.
      writer.writeLong(giftIds.get(i));
    }
  }

  @Override
  public String methodName() {
    return "store.setUserGifts";
  }

  @Override
  public TlObject parseResponse(Serializer reader, int magic, boolean throwError) {
    return BoolResult.parse(reader, magic, throwError);
  }
}
