/*
 * Contract for consuming a text command; returning true means the text was handled.
 */
package com.belvinix.ui.commands;

public interface CommandHandler {
    boolean handleCommand(CharSequence text);
}
