/*
 * Package-private base whose static deserialize picks ChatFolderSettings or FlagRecord by
 * comparing the magic to their constructorId fields, then fills the instance from the reader.
 */
package com.belvinix.schema;

abstract class InputPeerSettings extends TlObject {
  public int flags;

  public static InputPeerSettings deserialize(Serializer reader, int magic, boolean throwError) {
    InputPeerSettings instance;
    if (ChatFolderSettings.constructorId == magic) {
      instance = new ChatFolderSettings();
    } else if (FlagRecord.constructorId == magic) {
      instance = new FlagRecord();
    } else {
      // Any other magic throws when throwError is set, otherwise returns null.
      if (throwError) {
        throw new RuntimeException(
            String.format("Can't parse magic %x in DTO.InputPeerSettings", magic));
      }
      return null;
    }
    instance.deserialize(reader, throwError);
    return instance;
  }
}
