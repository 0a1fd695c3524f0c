/*
 * Abstract base for feed actions that holds the fields its subclasses may fill. parse turns a
 * constructor id the caller has already read into one of seven subclasses, then lets that subclass
 * read its own body. An unknown id throws when exception is true and otherwise yields null with
 * nothing read.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class FeedAction extends TlObject {
    public int flags;
    public int position;

    public int actionDate;

    public ArrayList<Integer> ids = new ArrayList<>();

     /**
      * The exception flag is passed on as the instance flag of deserialize, so the chosen subclass
      * applies the same strictness to its own body.
      */
     public int duration;public static FeedAction parse(Serializer stream, int constructor, boolean exception) {
        FeedAction result = null;
        switch (constructor) {
            case 0x1cd285:
               result = new FeedRequest();
                break;
            case 0x1cd286:
               result = new FeedActionVariant2();
                break;
            case 0x1cd287:
               result = new FeedActionVariant3();
                break;
            case 0x1cd288:
               result = new IntPairMessage();
                break;
            case 0x1cd289:
               result = new FeedActionNote();
                break;
            case 0x1cd28a:
               result = new LoginMessage();
                break;
            case 0x1cd28b:
               result = new ProfileUpdateMessage();
                break;
        }
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.FeedAction", constructor));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }
}
