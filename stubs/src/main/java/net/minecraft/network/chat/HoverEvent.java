// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.network.chat;

/** What hovering over a text shows. */
public sealed interface HoverEvent {

    /** A tooltip text. */
    record ShowText(Component value) implements HoverEvent {
    }
}
