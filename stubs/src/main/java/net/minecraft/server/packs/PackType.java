// Stand-in for the game's enum: only what Syrifen+ calls.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES
}
