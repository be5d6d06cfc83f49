// Stand-in for the game's record: only what Syrifen+ calls.
package net.minecraft.client.input;

/** One typed character. */
public record CharacterEvent(int codepoint) {
}
