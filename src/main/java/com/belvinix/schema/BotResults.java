/*
 * Abstract base for bot results: query id, pagination offset, inline results, users, cache time
 * and flags; a static factory builds the concrete instance from a leading magic.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class BotResults extends TlObject {
  public boolean gallery;

  /**
   * Accepts only DialogState.MAGIC; any other magic throws when throwError is set, otherwise
   * returns null without reading further.
   */
  public static BotResults deserialize(Serializer reader, int magic, boolean throwError) {
    var botResults = magic != DialogState.MAGIC ? null : new DialogState();
    if (botResults == null && throwError)
      throw new RuntimeException(String.format("Can't parse magic %x in DTO.BotResults", magic));
    if (botResults != null) botResults.deserialize(reader, throwError);
    return botResults;
  }

  public long queryId;
  public String nextOffset;
  public ArrayList<InlineBotResult> results = new ArrayList<>();
  public int cacheTime;
  public ArrayList<User> users = new ArrayList<>();
  public int flags;
}
