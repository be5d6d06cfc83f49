package cz.syrifen.mod.client.api;

/**
 * Holds the drawer that puts a wardrobe preview onto the screen.
 */
public final class Preview {

    /**
     * Static holder only. The field is volatile, so a newly set drawer is seen by every thread.
     */
    private Preview() {
    }

    /** Draws nothing until another drawer is set. */
    public static volatile PreviewDrawer drawer = PreviewDrawer.NONE;
}
