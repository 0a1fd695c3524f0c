/*
 * Abstract base that gives subclasses empty, non-null photo and user lists.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class ChatListBase extends TlObject {

    public ArrayList<Photo> photos = new ArrayList<>();
    public ArrayList<User> users = new ArrayList<>();

}
