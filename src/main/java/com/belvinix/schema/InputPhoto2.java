/*
 * Abstract base that gives its subclasses a list of integer tags.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class InputPhoto2 extends TlObject {
    public ArrayList<Integer> tags = new ArrayList<>();
}
