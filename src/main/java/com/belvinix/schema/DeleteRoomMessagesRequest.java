/*
 * Encodes the messages.deleteRoomMessages call as magic, peer, then an int vector of message ids.
 * It can decode the same layout through parse and deserialize, and the reply goes to
 * AffectedMessages.read. deserialize reads fields in the order serialize writes them, so the two
 * must change together.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class DeleteRoomMessagesRequest extends TlObject implements ApiMethod {

    public static int magic = 2500008;

    public InputRoomBase peer;
    public ArrayList<Integer> messageIds = new ArrayList<>();

    public static DeleteRoomMessagesRequest parse(Serializer stream, int magic, boolean exception) {
        DeleteRoomMessagesRequest result = null;
        if (magic == DeleteRoomMessagesRequest.magic) {
            result = new DeleteRoomMessagesRequest();
        }
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in RPC.MessagesDeleteRoomMessages", magic));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        peer.serialize(stream);
        // Vectors are framed as vectorMagic, an int count, then count ints; deserialize checks the
        // magic and the count.
        stream.writeInt(ObjectVector.vectorMagic);
        int count = messageIds.size();
        stream.writeInt(count);
        for (int i = 0; i < count; i++) {
            stream.writeInt(messageIds.get(i));
        }
    }

    @Override
    public String methodName() {
        return "messages.deleteRoomMessages";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return AffectedMessages.read(stream, magic, exception);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        // Ids are appended to messageIds, after any already present; the list is not cleared
        // first.
        peer = InputRoomBase.parse(stream, stream.readInt(), exception);
        int magic = stream.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            // Without exception, a bad vector magic returns with no ids added.
            return;
        }
        int cn = stream.readInt();
        if (stream instanceof TlStream) {
            TlStream s = (TlStream) stream;
            // Each id takes 4 bytes, so a count above the remaining bytes divided by 4 cannot fit.
            // With 10 bytes left at most 2 ids fit, so a count of 3 is refused before any read.
            // Other Serializer types skip this check.
            if (cn > (s.getLimit() - s.getPosition()) / 4) {
                if (exception) {
                    throw new RuntimeException(String.format("Wrong DTO.Vector size, got %d", cn));
                }
                return;
            }
        }
        for (int i = 0; i < cn; i++) {
            messageIds.add(stream.readInt());
        }
    }
}
