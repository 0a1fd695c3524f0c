/*
 * API request for account.updateProfile whose flags select which strings follow: value 1 first
 * name, 2 last name, 4 about. The reply is parsed as a User.
 */
package com.belvinix.schema;

public class UpdateProfileRequest extends TlObject implements ApiMethod {
  public static int CONSTRUCTOR_ID = 2000017;

  public int flags;
  public String firstName;
  public String lastName;
  public String about;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeInt(flags);
    // For example flags 5 sends firstName then about and skips lastName.
    if ((flags & 1) != 0) {
      writer.writeString(firstName);
    }
    if ((flags & 2) != 0) {
      writer.writeString(lastName);
    }
    if ((flags & 4) != 0) {
      writer.writeString(about);
    }
  }

  @Override
  public String methodName() {
    return "account.updateProfile";
  }

  @Override
  public TlObject parseResponse(Serializer reader, int magic, boolean throwError) {
    return User.parse(reader, magic, throwError);
  }
}
