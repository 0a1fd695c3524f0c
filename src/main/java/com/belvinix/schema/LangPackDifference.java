/*
 * Language pack delta carrying a language code, the version range it spans and a vector of
 * LangPackString entries. The static deserialize checks that the leading magic equals
 * CONSTRUCTOR_ID before the instance method reads the body, and serialize writes the same layout
 * so the two round-trip.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class LangPackDifference extends TlObject {
  public static int CONSTRUCTOR_ID = 77700002;

  public String langCode;
  public int fromVersion;
  public int version;

  public static LangPackDifference deserialize(Serializer reader, int magic, boolean throwError) {
    // When the magic differs and throwError is false, the method returns null and reads nothing
    // further.
    var langPackDifference = magic != CONSTRUCTOR_ID ? null : new LangPackDifference();
    if (langPackDifference == null && throwError)
      throw new RuntimeException(
          String.format("Can't parse magic %x in DTO.LangPackDifference", magic));
    if (langPackDifference != null) langPackDifference.deserialize(reader, throwError);
    return langPackDifference;
  }

  public ArrayList<LangPackString> strings = new ArrayList<>();

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeString(langCode);
    writer.writeInt(fromVersion);
    writer.writeInt(version);
    writer.writeInt(ObjectVector.vectorMagic);
    int count = strings.size();
    writer.writeInt(count);
    for (int i = 0; i < count; i++) {
      strings.get(i).serialize(writer);
    }
  }

  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    this.langCode = reader.readString();
    this.fromVersion = reader.readInt();
    this.version = reader.readInt();
    int magic = reader.readInt();
    if (magic != ObjectVector.vectorMagic) {
      if (throwError) {
        throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
      }
      return;
    }
    int count = reader.readInt();
    for (int i = 0; i < count; i++) {
      // Each string's magic precedes its body and LangPackString.parse picks the concrete type; on
      // null, parsing stops and only the strings read so far are kept.
      var tlObject = LangPackString.parse(reader, reader.readInt(), throwError);
      if (tlObject == null) {
        return;
      }
      this.strings.add(tlObject);
    }
  }
}
