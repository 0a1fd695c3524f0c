/*
 * Abstract base with a user id and a mutual flag; its static parse builds a NotifySettings when
 * the id matches NotifySettings.classId.
 */
package com.belvinix.schema;

public abstract class ContactEntry extends TlObject {

    public int userId;
    public boolean mutual;

    public static ContactEntry parse(Serializer s, int constructorId, boolean exceptionWhenUndefinedObject) {
        if (NotifySettings.classId == constructorId) {
            final NotifySettings r = new NotifySettings();
            r.deserialize(s, exceptionWhenUndefinedObject);
            return r;
        }
        // Any other id throws or returns null, depending on exceptionWhenUndefinedObject.
        if (exceptionWhenUndefinedObject) throw new RuntimeException(String.format("Can't parse magic %x in DTO.Contact", constructorId));
        else return null;
    }

}
