/*
 * Writes and reads a Message variant whose first int, held in replyTo, is a bit field that carries
 * the boolean properties and decides which optional parts follow. serialize folds the booleans
 * into replyTo and then writes flags, fromId, media and text. Next come the bit-gated viaBot,
 * entities and extras, then views, and finally a label string under a condition that deserialize
 * tests identically. When flags is negative, the label also carries the entitiesMap pairs packed
 * ahead of it, and deserialize splits them back out.
 */
package com.belvinix.schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProfileSettings extends Message {

    public static int constructorId = 1010001;

    public ProfileSettings() {
    }

    @Override
    public void serialize(Serializer os) {
        os.writeInt(constructorId);
        // Bits 2, 4, 256, 64, 32, 128 and 512 of replyTo mirror silent, pinned, fromScheduled,
        // post, edited, mentioned and out. Each negative mask clears one bit; for example, -3
        // clears bit 2.
        this.replyTo = this.silent ? this.replyTo | 2 : this.replyTo & -3;
        this.replyTo = this.pinned ? this.replyTo | 4 : this.replyTo & -5;
        this.replyTo = this.fromScheduled ? this.replyTo | 256 : this.replyTo & -257;
        this.replyTo = this.post ? this.replyTo | 64 : this.replyTo & -65;
        this.replyTo = this.edited ? this.replyTo | 32 : this.replyTo & -33;
        this.replyTo = this.mentioned ? this.replyTo | 128 : this.replyTo & -129;
        this.replyTo = this.out ? this.replyTo | 512 : this.replyTo & -513;
        os.writeInt(this.replyTo);
        os.writeInt(this.flags);
        os.writeInt(this.fromId);
        // media is written without a null check, so it must be set.
        this.media.serialize(os);
        os.writeString(this.text);
        // Bits 8, 1 and 16 are not derived from booleans here. They must already be set in replyTo
        // for viaBot, entities and extras to be written, and deserialize reads those parts under
        // the same bits.
        if ((this.replyTo & 8) != 0) {
            os.writeInt(this.viaBot);
        }

        if ((this.replyTo & 1) != 0) {
            this.entities.serialize(os);
        }

        if ((this.replyTo & 16) != 0) {
            os.writeInt(ObjectVector.vectorMagic);
            int count = this.extras.size();
            os.writeInt(count);

            for (int a = 0; a < count; ++a) {
                this.extras.get(a).serialize(os);
            }
        }

        os.writeInt(this.views);
        // If there are no map entries, or flags is not negative, the label is written unchanged.
        String toSave = this.label;
        // Extra key/value pairs are packed in front of the label as "||key|=|value||...||label"
        if (this.flags < 0 && this.entitiesMap != null && this.entitiesMap.size() > 0) {
            // Each entry is prepended. With entries a=1 then b=2 and label L, the string becomes
            // "||b|=|2||a|=|1||L", so the map's iteration order decides the order of the pairs.
            Iterator<Map.Entry<String, String>> it = this.entitiesMap.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                toSave = entry.getKey() + "|=|" + entry.getValue() + "||" + toSave;
            }

            toSave = "||" + toSave;
        }

        // Written only where deserialize reads it back: negative flags, or media-bearing messages
        // whose text starts with "-1".
        if (this.flags < 0 || this.entities != null
                && !(this.entities instanceof com.belvinix.schema.MagicOnlyRequestA)
                && !(this.entities instanceof WrappedWebPage) && this.text != null && this.text.length() != 0
                && this.text.startsWith("-1")) {
            os.writeString(toSave);
        }
    }

    @Override
    public void deserialize(Serializer is, boolean exception) {
        // The boolean fields are unpacked from the same replyTo bits that serialize set.
        this.replyTo = is.readInt();
        this.silent = (this.replyTo & 2) != 0;
        this.pinned = (this.replyTo & 4) != 0;
        this.fromScheduled = (this.replyTo & 256) != 0;
        this.post = (this.replyTo & 64) != 0;
        this.edited = (this.replyTo & 32) != 0;
        this.mentioned = (this.replyTo & 128) != 0;
        this.out = (this.replyTo & 512) != 0;
        this.flags = is.readInt();
        this.fromId = is.readInt();
        this.media = Peer.parse(is, is.readInt(), exception);
        this.text = is.readString();
        if ((this.replyTo & 8) != 0) {
            this.viaBot = is.readInt();
        }

        if ((this.replyTo & 1) != 0) {
            // entities is read from the stream only when bit 1 is set, and editDate is copied from
            // its ttlSeconds.
            this.entities = MessageMedia.parse(is, is.readInt(), exception);
            if (this.entities != null) {
                this.editDate = this.entities.ttlSeconds;
            }
        } else {
            // Without bit 1, a MagicOnlyRequestA placeholder is stored, which makes the label
            // condition below false unless flags is negative.
            this.entities = new com.belvinix.schema.MagicOnlyRequestA();
        }

        // The labeled block lets a bad vector header or a null extra skip reading views and the
        // label.
        label:
        {
            if ((this.replyTo & 16) != 0) {
                int magic = is.readInt();
                if (magic != ObjectVector.vectorMagic) {
                    if (exception) {
                        throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
                    }
                    break label;
                }

                int count = is.readInt();

                for (int a = 0; a < count; ++a) {
                    // Each extra entity is prefixed by its own constructor id, read here for
                    // MessageEntity.parse.
                    com.belvinix.schema.MessageEntity object = com.belvinix.schema.MessageEntity
                            .parse(is, is.readInt(), exception);
                    if (object == null) {
                        break label;
                    }

                    this.extras.add(object);
                }
            }

            this.views = is.readInt();
            // The label is only present for negative flags or for media-bearing messages whose text starts with "-1"
            if (this.flags < 0 || this.entities != null
                    && !(this.entities instanceof com.belvinix.schema.MagicOnlyRequestA)
                    && !(this.entities instanceof WrappedWebPage) && this.text != null && this.text.length() != 0
                    && this.text.startsWith("-1")) {
                this.label = is.readString();
                if (this.flags < 0 && this.label.startsWith("||")) {
                    // Splitting "||b|=|2||a|=|1||L" on "||" gives ["", "b|=|2", "a|=|1", "L"].
                    // Indices 1 to length-2 are pairs, and the last element is the label.
                    String[] args = this.label.split("\\|\\|");
                    if (args.length > 0) {
                        this.entitiesMap = new HashMap<>();

                        for (int a = 1; a < args.length - 1; ++a) {
                            String args2 = args[a];
                            String[] args22 = args2.split("\\|=\\|");
                            // A piece that does not split into exactly two parts, for example one
                            // with an empty value, is dropped.
                            if (args22.length == 2) {
                                this.entitiesMap.put(args22[0], args22[1]);
                            }
                        }

                        // The text after the last "||" becomes the plain label, replacing the
                        // packed string.
                        this.label = args[args.length - 1];
                    }
                }
            }
        }

    }
}
