package cz.syrifen.mod.core.cosmetic;

/** A UV rectangle on a face. */
public record UvRect(float u0, float v0, float u1, float v1) {}
