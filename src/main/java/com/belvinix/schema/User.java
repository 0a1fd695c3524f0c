/*
 * Base user type. parse accepts only ChatMessage.TYPE_ID, builds a ChatMessage and lets it read
 * its body; any other magic throws when exception is true and returns null otherwise.
 */
package com.belvinix.schema;

public abstract class User extends TlObject {

  public int id;
  public int flags;
  public String firstName;
  public String lastName;
  public String username;
  public String phone;
  public UserProfile photo;
  public UserStatus status;
  public boolean self;
  public boolean contact;
  public boolean mutualContact;
  public boolean deleted;

  public User() {
  }

  public static User parse(Serializer is, int magic, boolean exception) {
    ChatMessage ret = magic != ChatMessage.TYPE_ID ? null : new ChatMessage();

    if (ret == null) {
      if (exception) {
        throw new RuntimeException(String.format("Can't parse magic %x in DTO.User", magic));
      } else {
        return null;
      }
    } else {
      ret.deserialize(is, exception);
      return ret;
    }
  }
}
