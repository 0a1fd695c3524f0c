/*
 * Update2 variant carrying a web page, then pts and ptsCount; the page's constructor id is read
 * inline for WebPageBase.parse.
 */
package com.belvinix.schema;

public class WebPageUpdate extends Update2 {

    public static int CONSTRUCTOR_ID = 1040015;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        // webPage must be set before serialize, since it is written first.
        webPage.serialize(s);
        s.writeInt(pts);
        s.writeInt(ptsCount);

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        webPage = WebPageBase.parse(s, s.readInt(), exceptionWhenUndefinedObject);
        pts = s.readInt();
        ptsCount = s.readInt();

    }

}
