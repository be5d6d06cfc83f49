// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.server;

import com.mojang.authlib.minecraft.MinecraftSessionService;

/** The outside services a game instance talks to. */
public record Services(MinecraftSessionService sessionService) {
}
