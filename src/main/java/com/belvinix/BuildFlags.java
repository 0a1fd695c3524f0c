/*
 * Compile-time constants that are all false, so any code they guard is skipped, plus one mutable
 * key string that code may assign at runtime.
 */
package com.belvinix;

/**
 * Build switches, all at their release values.
 */
public class BuildFlags {

    public static final boolean DEBUG = false;
    public static final boolean debugBuild = false;
    public static final boolean isDebugBuild = false;
    public static final boolean TEST_BILLING = false;
    public static final boolean isAndroidGo = false;

    /**
     * Not final, so readers get the current value rather than one compiled in.
     */
    public static String tapjoyKey = "";
}
