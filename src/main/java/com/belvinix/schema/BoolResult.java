/*
 * Maps a leading tag to one of two boolean-result subclasses and fills the chosen one from the
 * stream; several request classes read their responses through parse.
 */
package com.belvinix.schema;

public abstract class BoolResult extends TlObject {
    public static BoolResult parse(Serializer serializer, int magic, boolean strict){
        BoolResult result = null;

        switch (magic) {
            case 1100001: result = new OkResult(); break;
            case 1100002: result = new BoolTrue(); break;
        }

        // An unknown tag throws only in strict mode; otherwise null is returned and nothing past
        // the tag is read.
        if (result == null && strict){
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.Bool", magic));
        }

        if (result != null){
            result.deserialize(serializer, strict);
        }

        return result;
    }

    public static BoolResult deserialize(Serializer serializer, int magic, boolean strict) {
        return parse(serializer, magic, strict);
    }
}
