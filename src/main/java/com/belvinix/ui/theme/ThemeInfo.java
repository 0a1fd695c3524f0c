/*
 * Holder for a theme's name, path and accent strings, all set at construction.
 */
package com.belvinix.ui.theme;

public class ThemeInfo {
    private String path;
    private String name;
    private String accent;

    public ThemeInfo(String name, String path, String accent) {
        this.name = name;
        this.path = path;
        this.accent = accent;
    }

    public String getPath() {
        return path;
    }

    /**
     * Every branch returns the stored name unchanged, so "Default" and "Dark" get no special
     * treatment and null passes through.
     */
    public String getName() {
        if ("Default".equals(name)) {
            return "Default";
        } else if ("Dark".equals(name)) {
            return "Dark";
        } else {
            return name;
        }
    }

    public String getAccent() {
        return accent;
    }
}
