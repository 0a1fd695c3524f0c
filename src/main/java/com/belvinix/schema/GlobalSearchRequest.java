/*
 * API request for global.search that sends a query string and limit, and decodes the reply through
 * SearchResult.parse using the already-read response magic.
 */
package com.belvinix.schema;

public class GlobalSearchRequest extends TlObject implements ApiMethod {
  public static int CONSTRUCTOR_ID = 2910001;

  public String query;
  public int limit;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeString(query);
    writer.writeInt(limit);
  }

  @Override
  public String methodName() {
    return "global.search";
  }

  @Override
  public TlObject parseResponse(Serializer reader, int magic, boolean throwError) {
    return SearchResult.parse(reader, magic, throwError);
  }
}
