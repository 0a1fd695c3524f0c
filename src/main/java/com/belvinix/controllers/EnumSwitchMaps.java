/*
 * Holds ordinal-to-case tables for switches over FeedItem.ItemType and FeedItem.PeerType, filled
 * once in the static initializer. Each array is indexed by a constant's ordinal and holds a case
 * number from 1, while an unmapped constant reads the default 0.
 */
package com.belvinix.controllers;

public final class EnumSwitchMaps {
    /**
     * NORMAL maps to 1 and HOLE to 2; any other ItemType constant reads 0.
     */
    public static final int[] $SwitchMap$com$belvinix$controllers$FeedItem$ItemType = new int[FeedItem.ItemType.values().length];
    public static final int[] $SwitchMap$com$belvinix$controllers$FeedItem$ItemType$;
    public static final int[] $SwitchMap$com$belvinix$controllers$FeedItem$PeerType;

    static {
        FeedItem.ItemType normal = FeedItem.ItemType.NORMAL;
        $SwitchMap$com$belvinix$controllers$FeedItem$ItemType[normal.ordinal()] = 1;
        FeedItem.ItemType hole = FeedItem.ItemType.HOLE;
        $SwitchMap$com$belvinix$controllers$FeedItem$ItemType[hole.ordinal()] = 2;
        // A second ItemType table, filled with the same two values.
        $SwitchMap$com$belvinix$controllers$FeedItem$ItemType$ = new int[FeedItem.ItemType.values().length];
        $SwitchMap$com$belvinix$controllers$FeedItem$ItemType$[normal.ordinal()] = 1;
        $SwitchMap$com$belvinix$controllers$FeedItem$ItemType$[hole.ordinal()] = 2;
        // Only USER maps to 1; every other PeerType reads 0.
        $SwitchMap$com$belvinix$controllers$FeedItem$PeerType = new int[FeedItem.PeerType.values().length];
        $SwitchMap$com$belvinix$controllers$FeedItem$PeerType[FeedItem.PeerType.USER.ordinal()] = 1;
    }

    public EnumSwitchMaps() {
    }
}
