/*
 * Abstract base for entities with offset and length, plus url, language and several id fields. Its
 * parse maps the thirteen consecutive constants 1977001 through 1977013 to concrete subclasses,
 * then lets the chosen instance read its own body from input.
 */
package com.belvinix.schema;

public abstract class MessageEntity extends TlObject {
    public int offset;
    public int length;
    public String url;
    public String language;
    public int chatId;
    public int userId;
    public int fromId;
    public int toId;

    public static MessageEntity parse(Serializer input, int magic, boolean strict) {
        MessageEntity messageEntity = null;
        // Each case ends with a break, so exactly one subclass is chosen; for example, 1977005
        // creates MessageEntityUrl, whose own magic constant has that same value. The last case
        // needs no break because nothing follows it.
        switch(magic) {
        case 1977001:
            messageEntity = new ChatMemberRemove();
            break;
        case 1977002:
            messageEntity = new IdRangeRecord();
            break;
        case 1977003:
            messageEntity = new ChatMemberCount();
            break;
        case 1977004:
            messageEntity = new PingDelayRequest();
            break;
        case 1977005:
            messageEntity = new MessageEntityUrl();
            break;
        case 1977006:
            messageEntity = new ChatMemberEvent();
            break;
        case 1977007:
            messageEntity = new IntPair();
            break;
        case 1977008:
            messageEntity = new MessageRange();
            break;
        case 1977009:
            messageEntity = new IdPairRecord();
            break;
        case 1977010:
            messageEntity = new IntTriple();
            break;
        case 1977011:
            messageEntity = new ConnectionUpdate();
            break;
        case 1977012:
            messageEntity = new MessageRangeShort();
            break;
        case 1977013:
            messageEntity = new IntTripleB();
        }

        // An unmatched magic returns null in non-strict mode or throws in strict mode, and nothing
        // further is read.
        if (messageEntity == null) {
            if (!strict) {
                return null;
            } else {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.MessageEntity", magic));
            }
        } else {
            messageEntity.deserialize(input, strict);
            return messageEntity;
        }
    }
}
