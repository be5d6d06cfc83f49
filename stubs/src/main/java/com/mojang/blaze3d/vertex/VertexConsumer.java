// Stand-in for the game's interface: only what Syrifen+ calls.
package com.mojang.blaze3d.vertex;

/** Takes vertices, four a quad. */
public interface VertexConsumer {

    VertexConsumer addVertex(float x, float y, float z, int argb, float u, float v, int overlay, int light,
                             float nx, float ny, float nz);
}
