/*
 * Base type whose parse maps magic 1820002, 1820003 and 1820001 to EmptyResultSimple,
 * EmptyResultAlt and BareRequest, then lets the chosen object read its body.
 */
package com.belvinix.schema;

public abstract class TopPeerCategory extends TlObject {

  public TopPeerCategory() {
  }

  public static TopPeerCategory parse(Serializer is, int magic, boolean exception) {
    TopPeerCategory ret = null;
    switch (magic) {
      case 1820002:
        ret = new EmptyResultSimple();
        break;
      case 1820003:
        ret = new EmptyResultAlt();
        break;
      case 1820001:
        ret = new BareRequest();
    }

    // Any other magic throws when exception is true; otherwise null is returned without reading.
    if (ret == null && exception) {
      throw new RuntimeException(
              String.format("Can't parse magic %x in DTO.TopPeerCategory", magic));
    } else {
      if (ret != null) ret.deserialize(is, exception);

      return ret;
    }
  }
}
