/*
 * Media that wraps one web page object: serialize writes this class's id and then the page's own,
 * and deserialize hands the page id to WebPageBase.parse.
 */
package com.belvinix.schema;

public class WrappedWebPage extends MessageMedia {
    public static int constructorId = 1787003;

    public void serialize(Serializer serializer) {
        serializer.writeInt( constructorId);
        geo.serialize(serializer);
    }

    public void deserialize(Serializer serializer, boolean instance) {
        int x = serializer.readInt();
        geo = WebPageBase.parse(serializer, x, instance);
    }
}
