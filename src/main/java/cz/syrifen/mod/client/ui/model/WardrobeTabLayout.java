package cz.syrifen.mod.client.ui.model;

/**
 * The frame every wardrobe tab shares.
 *
 * <p>A header that names what the tab works on and takes it off, then two tabs, then whatever
 * the tab is. Computed once, each tab is only responsible for the area it is handed.</p>
 *
 * @param slotHeader  where the name goes
 * @param takeOffButton top right of it
 * @param subTabColors the colour tab
 * @param subTabOutfits the outfits tab
 * @param work        everything underneath
 */
public record WardrobeTabLayout(Rect slotHeader, Rect takeOffButton, Rect subTabColors,
                                Rect subTabOutfits, Rect work) {

    public static final int HEADER_HEIGHT = 22;
    public static final int SUBTAB_HEIGHT = 14;

    public static WardrobeTabLayout compute(Rect area) {
        Rect header = area.top(HEADER_HEIGHT);
        // The button is 58 by 16 and sits flush right, 3 px down in the 22 px header, which leaves
        // 3 px below it.
        Rect takeOff = new Rect(header.right() - 58, header.y() + 3, 58, 16);
        // For example, a 120 px area gives two tabs of 59 with a 2 px gap between them. Wide areas
        // cap each tab at 80.
        int tabWidth = Math.min(80, (area.width() - 2) / 2);
        Rect colors = new Rect(area.x(), header.bottom() + 3, tabWidth, SUBTAB_HEIGHT);
        Rect outfits = new Rect(colors.right() + 2, colors.y(), tabWidth, SUBTAB_HEIGHT);
        // The work area starts 42 px below the top: a 22 px header, a 3 px gap, 14 px tabs and
        // another 3 px gap. It never gets a negative height.
        Rect work = new Rect(area.x(), colors.bottom() + 3, area.width(),
                Math.max(0, area.bottom() - colors.bottom() - 3));
        return new WardrobeTabLayout(header, takeOff, colors, outfits, work);
    }

    /** The header's name gets everything to the left of its button. */
    public Rect nameArea() {
        // Leaves room for the button plus a 4 px gap.
        return slotHeader.beforeRight(takeOffButton.width() + 4);
    }
}
