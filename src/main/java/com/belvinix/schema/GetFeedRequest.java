/*
 * API request for feed.getFeed, writing offset, limit and flags after its id; the reply goes to
 * FeedsResponse.parse with the magic the caller already read.
 */
package com.belvinix.schema;

public class GetFeedRequest extends TlObject implements ApiMethod {
  public static int CONSTRUCTOR_ID = 2880001;

  public int offset;
  public int limit;
  public int flags;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeInt(offset);
    writer.writeInt(limit);
    writer.writeInt(flags);
  }

  @Override
  public String methodName() {
    return "feed.getFeed";
  }

  @Override
  public TlObject parseResponse(Serializer reader, int magic, boolean throwError) {
    return FeedsResponse.parse(reader, magic, throwError);
  }
}
