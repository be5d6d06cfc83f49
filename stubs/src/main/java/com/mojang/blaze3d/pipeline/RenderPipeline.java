// Stand-in for the game's class: only what Syrifen+ calls.
package com.mojang.blaze3d.pipeline;

/** How a draw is set up; the stand-in knows it only by its location. */
public final class RenderPipeline {

    private final String location;

    public RenderPipeline(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return location;
    }
}
