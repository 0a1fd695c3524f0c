/*
 * Abstract base for message media holding the fields its eight subclasses may use. parse selects
 * the subclass from a constructor id the caller has already read, then has it read its own body
 * from the stream.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class MessageMedia extends TlObject {
    public int flags;
    public Photo photo;
    public String caption;
        public ArrayList<Photo> photos = new ArrayList<>();
    public Document document;

    public Peer game;
public WebPageBase geo;
public int ttlSeconds;
public int count;

    public static MessageMedia parse(Serializer stream, int constructor, boolean exception) {
        MessageMedia result = null;
        switch (constructor) {
            case 0x1b4479:
               result = new MagicOnlyRequestA();
                break;
            case 0x1b447a:
               result = new SessionRequest();
                break;
            case 0x1b447b:
               result = new WrappedWebPage();
                break;
            case 0x1b447c:
               result = new MessageMediaVariant4();
                break;
            case 0x1b447d:
               result = new ClearRequest();
                break;
            case 0x1b447e:
               result = new ChatWrapper();
                break;
            case 0x1b447f:
               result = new MessageMediaVariant7();
                break;
            case 0x1b4480:
               result = new UpdateMessage();
                break;
        }
        // An id outside the eight cases, 0x1b4479 through 0x1b4480, throws when exception is true.
        // Otherwise parse returns null without reading anything more.
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.MessageMedia", constructor));
        }
        // exception doubles as the instance flag of deserialize.
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }
}
