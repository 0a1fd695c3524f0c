/*
 * API request for store.setWishlist sending flags and two vectors of 64-bit ids, added then
 * removed, each with vector magic and count; the reply is a BoolResult.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class SetWishlistRequest extends TlObject implements ApiMethod {
  public static int CONSTRUCTOR_ID = 4300003;

  public int flags;
  public ArrayList<Long> added = new ArrayList<>();
  public ArrayList<Long> removed = new ArrayList<>();

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeInt(flags);
    writer.writeInt(ObjectVector.vectorMagic);
    int count = added.size();
    writer.writeInt(count);
    for (int i = 0; i < count; i++) {
      // Elements are bare longs; e.g. added holding 5 and 9 yields vector magic, 2, then the two
      // longs.
      writer.writeLong(added.get(i));
    }
    writer.writeInt(ObjectVector.vectorMagic);
    int count2 = removed.size();
    writer.writeInt(count2);
    for (int i = 0; i < count2; i++) {
      writer.writeLong(removed.get(i));
    }
  }

  @Override
  public String methodName() {
    return "store.setWishlist";
  }

  @Override
  public TlObject parseResponse(Serializer reader, int magic, boolean throwError) {
    return BoolResult.parse(reader, magic, throwError);
  }
}
