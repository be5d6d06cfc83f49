// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.renderer.state.level;

import org.joml.Quaternionf;

/** The camera as extracted for a frame. */
public class CameraRenderState {

    public Quaternionf orientation = new Quaternionf();
}
