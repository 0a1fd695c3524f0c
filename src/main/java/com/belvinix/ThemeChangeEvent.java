/*
 * Carries one flag from the poster of themeChanged to its listeners. A fresh event leaves it
 * false, so the poster must set it to ask for animation.
 */
package com.belvinix;

/**
 * The payload of NotificationCenter.themeChanged: whether listeners should animate to the new
 * colours.
 */
public class ThemeChangeEvent {

    public boolean animated;
}
