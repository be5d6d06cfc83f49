// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** How geometry is drawn: a named pipeline and the texture it samples. */
public record RenderType(String name, Identifier texture) {
}
