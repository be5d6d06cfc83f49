// Stand-in for Brigadier's interface: only what Syrifen+ calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one argument value at the reader's cursor. */
public interface ArgumentType<T> {

    T parse(StringReader reader) throws CommandSyntaxException;
}
