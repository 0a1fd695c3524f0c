/*
 * Abstract base that holds peerId and accessHash. Its parse maps magic 1800001, 1800002 and
 * 1800003 to ChatReadMark, CounterRecord and PingRequest, in that order.
 */
package com.belvinix.schema;

public abstract class Peer extends TlObject {
    public int peerId;
    public int accessHash;

    public static Peer parse(Serializer input, int magic, boolean strict) {
        Peer peer = null;
        switch(magic) {
        case 1800001:
            peer = new ChatReadMark();
            break;
        case 1800002:
            peer = new CounterRecord();
            break;
        case 1800003:
            peer = new PingRequest();
        }

        // An unknown magic returns null when strict is false, without reading input, and throws
        // when strict is true.
        if (peer == null && strict) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.Peer", magic));
        } else {
            if (peer != null) {
                peer.deserialize(input, strict);
            }

            return peer;
        }
    }
}
