package cz.syrifen.mod.client.render;

/**
 * Render counters for QA, so that a test can check on the live client that the layers have drawn.
 *
 * <p>Incremented from the render thread only, so no synchronisation is used.
 */
public final class RenderStats {

    static final RenderStats INSTANCE = new RenderStats();

    /**
     * Package-private, so the render code increments the fields directly; readers use the getters.
     * Reads from another thread may see stale values.
     */
    long layersSubmitted;

    long quadsSubmitted;

    long badgesDrawn;

    long bubblesDrawn;

    long previewsDrawn;

    private RenderStats() {
    }

    public long layersSubmitted() {
        return layersSubmitted;
    }

    public long quadsSubmitted() {
        return quadsSubmitted;
    }

    public long badgesDrawn() {
        return badgesDrawn;
    }

    public long bubblesDrawn() {
        return bubblesDrawn;
    }

    public long previewsDrawn() {
        return previewsDrawn;
    }
}
