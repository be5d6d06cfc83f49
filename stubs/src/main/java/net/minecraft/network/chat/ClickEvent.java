// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.network.chat;

import java.net.URI;

/** What a click on a text does. */
public sealed interface ClickEvent {

    /** Opens the address in the browser. */
    record OpenUrl(URI uri) implements ClickEvent {
    }
}
