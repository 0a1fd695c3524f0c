/*
 * Abstract base that holds flags, text, url, an isInline flag and a list of entities. Its factory
 * maps magic 1985001 to NamedValue and 1985002 to FlaggedVectorRecord, then lets that instance
 * deserialize its own body.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class InlineBotMessage extends TlObject {
    public int flags;
    public String text;
    public boolean isInline;
    public ArrayList<MessageEntity> entities = new ArrayList<>();
    public String url;

    public static InlineBotMessage parse(Serializer input, int magic, boolean strict) {
        InlineBotMessage botInlineMessage = null;
        switch(magic) {
        case 1985001:
            botInlineMessage = new NamedValue();
            break;
        case 1985002:
            botInlineMessage = new FlaggedVectorRecord();
        }

        // Any other magic returns null in non-strict mode, with nothing more read from input, or
        // throws in strict mode.
        if (botInlineMessage == null) {
            if (!strict) {
                return null;
            } else {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.InlineBotMessage", magic));
            }
        } else {
            botInlineMessage.deserialize(input, strict);
            return botInlineMessage;
        }
    }
}
