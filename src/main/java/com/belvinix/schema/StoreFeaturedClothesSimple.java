/*
 * Featured-clothes variant with no payload; only the constructor id is written.
 */
package com.belvinix.schema;

public class StoreFeaturedClothesSimple extends StoreFeaturedClothes {

    public static int CONSTRUCTOR_ID = 1930002;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

    }

}
