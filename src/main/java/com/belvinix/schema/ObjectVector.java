/*
 * Holds a loosely typed item list; its vectorMagic marks every list header in these serializers,
 * and serialize writes nothing.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class ObjectVector extends TlObject {
    public static int vectorMagic = 1300001;

    public ArrayList<Object> items = new ArrayList<>();

    @Override
    public void serialize(Serializer stream) {
    }
}
