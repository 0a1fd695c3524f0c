/*
 * Abstract input album base; parse maps magic 1314001 to Counter and 1314002 to InputAlbumFull,
 * then lets that instance read its own body.
 */
package com.belvinix.schema;

public abstract class InputAlbum extends TlObject {
  public int flags;

  public static InputAlbum parse(Serializer reader, int magic, boolean throwError) {
    InputAlbum instance =
        switch (magic) {
          case 1314001 -> new Counter();
          case 1314002 -> new InputAlbumFull();
          default -> null;
        };
    // Unmatched magic throws when throwError is set, otherwise returns null without reading
    // further.
    if (instance == null) {
      if (throwError) {
        throw new RuntimeException(String.format("Can't parse magic %x in DTO.InputAlbum", magic));
      }
      return null;
    }
    instance.deserialize(reader, throwError);
    return instance;
  }
}
