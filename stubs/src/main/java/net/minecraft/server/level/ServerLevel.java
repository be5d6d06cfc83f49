// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

/** A level of the server. */
public class ServerLevel extends Level {
}
