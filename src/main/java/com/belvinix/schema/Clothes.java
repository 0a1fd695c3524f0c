package com.belvinix.schema;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Clothes extends TlObject {

    public int flags;
    public Document document;
    public Document thumb;
    public Presenter presenter;
    public int count;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int scale;
    public int rotation;
    public int opacity;
    public boolean isInverted;
    public boolean isMirrored;
    // What AvatarView2 draws an item with: its sprite overlay, the slots it takes, its place in the
    // layer order and its bounds. They are not in the wire form below, so parsed items leave them
    // at their defaults; the catalog's items get their slot from their section (AppInitializer),
    // and every other item takes the slot of the catalog's item with its id (catalogSlots).
    public Document spriteDocument;
    public int slotMask;
    public int layerOrder;
    public int width;
    public int height;

    /** The catalog's slots by item id, as last loaded; the catalog is the same for every account. */
    public static final Map<Long, Integer> catalogSlots = new ConcurrentHashMap<>();

    public static Clothes fromReader(Serializer stream, int magic, boolean exception) {
        Clothes result = null;
        switch (magic) {
            case 1661001:
                result = new Clothes();
                break;
        }
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.Clothes", magic));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        // isInverted and isMirrored exist on the wire only as bits 1 and 2 of flags, so they are
        // folded in before flags is written.
        if (isInverted) {
            flags |= 1;
        } else {
            flags &= ~1;
        }
        if (isMirrored) {
            flags |= 2;
        } else {
            flags &= ~2;
        }
        stream.writeInt(flags);
        document.serialize(stream);
        // Bits 4, 8 and 16 are not derived from fields. The caller must set them, together with
        // thumb, presenter or count, before serializing. Deserialize reads those parts only when
        // the matching bit is set. For example, flags 20 writes thumb and count but no presenter.
        if ((flags & 4) != 0) {
            thumb.serialize(stream);
        }
        if ((flags & 8) != 0) {
            presenter.serialize(stream);
        }
        if ((flags & 16) != 0) {
            stream.writeInt(count);
        }
        stream.writeInt(left);
        stream.writeInt(top);
        stream.writeInt(right);
        stream.writeInt(bottom);
        stream.writeInt(scale);
        stream.writeInt(rotation);
        stream.writeInt(opacity);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        flags = stream.readInt();
        isInverted = (flags & 1) != 0;
        isMirrored = (flags & 2) != 0;
        document = Document.parse(stream, stream.readInt(), exception);
        if ((flags & 4) != 0) {
            thumb = Document.parse(stream, stream.readInt(), exception);
        }
        if ((flags & 8) != 0) {
            presenter = Presenter.parse(stream, stream.readInt(), exception);
        }
        if ((flags & 16) != 0) {
            count = stream.readInt();
        }
        // The seven trailing ints are always present, whatever the flags.
        left = stream.readInt();
        top = stream.readInt();
        right = stream.readInt();
        bottom = stream.readInt();
        scale = stream.readInt();
        rotation = stream.readInt();
        opacity = stream.readInt();
        takeCatalogSlot();
    }

    /** Takes the slot of the catalog's item with the same id, once the catalog has been loaded. */
    public void takeCatalogSlot() {
        if (document != null) {
            slotMask = catalogSlots.getOrDefault(document.id, slotMask);
        }
    }

    public static int MAGIC = 1661001;
}
