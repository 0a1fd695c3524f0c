/*
 * Abstract base for message actions that carries the fields its subclasses may fill. parse maps a
 * constructor id the caller has already read to one of twelve subclasses, with one case per id
 * from 0x1b1d69 through 0x1b1d74. The chosen subclass then reads its own body. An unknown id
 * throws when exception is true and otherwise returns null without reading further.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class MessageAction extends TlObject {
    public Photo author;
public int width;
    public String title;
 public ArrayList<Integer> userIds = new ArrayList<>();

 public int count;
   public int duration;
      public int height;
      public static MessageAction parse(Serializer stream, int constructor, boolean exception) {
        MessageAction result = null;
        switch (constructor) {
            case 0x1b1d69:
               result = new IntVectorMessageB();
                break;
            case 0x1b1d6a:
               result = new SimpleRequest();
                break;
            case 0x1b1d6b:
               result = new SingleStringBox();
                break;
            case 0x1b1d6c:
               result = new NoopResponse();
                break;
            case 0x1b1d6d:
               result = new MessageActionVariant5();
                break;
            case 0x1b1d6e:
               result = new MessageActionVariant6();
                break;
            case 0x1b1d6f:
               result = new AckMessage();
                break;
            case 0x1b1d70:
               result = new CounterUpdate();
                break;
            case 0x1b1d71:
               result = new ReadState();
                break;
            case 0x1b1d72:
               result = new MessageActionVariant10();
                break;
            case 0x1b1d73:
               result = new DraftRequest();
                break;
            case 0x1b1d74:
               result = new StringPayload();
                break;
        }
        // exception is also passed to deserialize as instance, so the subclass uses the same
        // strictness for its body. For example, id 0x1b1d72 builds MessageActionVariant10, which
        // then reads duration and height.
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.MessageAction", constructor));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }
}
