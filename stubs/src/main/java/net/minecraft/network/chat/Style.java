// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.network.chat;

/** How a text looks and reacts; immutable, every {@code with…} gives a changed copy. */
public final class Style {

    public static final Style EMPTY = new Style(null, false, null, null);

    private final Integer color;
    private final boolean underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(Integer color, boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF, underlined, clickEvent, hoverEvent);
    }

    /**
     * A null value turns underlining off here, while the game keeps null to mean the text inherits
     * underlining from its parent.
     */
    public Style withUnderlined(Boolean value) {
        return new Style(color, Boolean.TRUE.equals(value), clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, underlined, event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, underlined, clickEvent, event);
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }
}
