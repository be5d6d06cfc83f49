package cz.syrifen.mod.live;

/**
 * A streaming service a player can be live on. The order is the order of the badge icons.
 */
public enum Service {
    TWITCH("twitch", "Twitch"),
    YOUTUBE("youtube", "YouTube"),
    KICK("kick", "Kick");

    private final String id;
    private final String label;

    Service(String id, String label) {
        this.id = id;
        this.label = label;
    }

    /** The key in the live feed and the icon name: {@code syrifen:textures/gui/badge/<id>.png}. */
    public String id() {
        return id;
    }

    /** The service's name as shown in chat. */
    public String label() {
        return label;
    }

    /** The service with this id, or null. */
    static Service byId(String id) {
        for (Service service : values()) {
            if (service.id.equals(id)) {
                return service;
            }
        }
        return null;
    }
}
