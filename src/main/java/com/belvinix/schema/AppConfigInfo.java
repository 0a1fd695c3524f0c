/*
 * A write-only record. serialize emits the magic, then eight strings in fixed order from firstName
 * to timezone, then retryCount and timeoutSeconds as ints. This call order is the wire layout, so
 * reordering the calls changes what any reader sees.
 */
package com.belvinix.schema;

public class AppConfigInfo extends TlObject {
    public static int magic = 9000002;
    public String firstName;
    public String lastName;
    public String phone;
    public String email;
    public String username;
    public String language;
    public String countryCode;
    public String timezone;
    public int retryCount;
    public int timeoutSeconds;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        output.writeString(this.firstName);
        output.writeString(this.lastName);
        output.writeString(this.phone);
        output.writeString(this.email);
        output.writeString(this.username);
        output.writeString(this.language);
        output.writeString(this.countryCode);
        output.writeString(this.timezone);
        output.writeInt(this.retryCount);
        output.writeInt(this.timeoutSeconds);
    }
}
