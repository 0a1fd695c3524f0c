/*
 * Abstract profile base with version, total, offset, limit and mode defaults plus tag and item
 * lists; its static deserialize maps magics 1140002, 1140003 and 1140004 to UserProfileBasic,
 * ItemVector and ItemBatch and fills the chosen instance.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class UserProfile extends TlObject {
  public int version = 1;
  public int total;
  public int offset;
  public int limit;
  public int mode = 2;

  public UserProfile() {
    new ArrayList<>();
  }

  public static UserProfile deserialize(Serializer reader, int magic, boolean throwError) {
    UserProfile userProfile =
        switch (magic) {
          case 1140002 -> new UserProfileBasic();
          case 1140003 -> new ItemVector();
          case 1140004 -> new ItemBatch();
          default -> null;
        };
    // Unmatched magic returns null when throwError is false, reading no further.
    if (userProfile == null && throwError)
      throw new RuntimeException(
          String.format("Can't parse magic %x in DTO.UserProfile", magic));
    if (userProfile != null) userProfile.deserialize(reader, throwError);
    return userProfile;
  }

  public ArrayList<String> tags = new ArrayList<>();
  public ArrayList<Clothes> items = new ArrayList<>();
}
