// Stand-in for Brigadier's class: a plain message with the place in the line it is about.
package com.mojang.brigadier.exceptions;

/** A command line that cannot be parsed or run. */
public class CommandSyntaxException extends Exception {

    private final String message;
    private final String input;
    private final int cursor;

    /** @param input the command line, or null when no place applies */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message alone. */
    public String getRawMessage() {
        return message;
    }

    /** The message and, with an input, up to 10 characters before the place: {@code ...ip hat<--[HERE]}. */
    @Override
    public String getMessage() {
        if (input == null) {
            return message;
        }
        int from = Math.max(0, cursor - 10);
        return message + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from, cursor) + "<--[HERE]";
    }
}
