/*
 * API call that sends media to a peer, with an optional reply id, and parses the reply through
 * AlbumCoverParser.
 */
package com.belvinix.schema;

public class SendMediaRequest extends TlObject implements ApiMethod {
    public static int constructorId = 2400002;

    public int flags;
    public Peer peer;
	public int replyToMsgId;
    public ChatFullBase media;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(flags);

        peer.serialize(serializer);
        
		// replyToMsgId is written only when the 1 bit of flags is set; the caller must set that
		// bit, because nothing here derives it.
		if ((flags & 1) != 0) {
            serializer.writeInt(replyToMsgId);
        }
		
        media.serialize(serializer);
    }

    @Override
    public String methodName() {
        return "messages.sendMedia";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean strict) {
        return AlbumCoverParser.parse(serializer, magic, strict);
    }
}
