package cz.syrifen.mod.core.cosmetic;

/** One vertex with UV in the model's local coordinates. */
public record Vertex(float x, float y, float z, float u, float v) {}
