package cz.syrifen.mod.link;

import java.util.Optional;

/**
 * The game server's hello, {@code hello|<protocol>|<minimum mod version>|<server name>}: the
 * minimum may be empty (any version will do), the name is the rest of the text and may hold
 * {@code |}. The client answers {@code hello|<protocol>|<mod version>} ({@link #reply}).
 */
public record ServerHello(int protocol, Optional<ModVersion> minVersion, String server) {

    private static final String PREFIX = "hello|";

    /** The hello in {@code text}; empty for anything else, for a protocol below 1 or a bad version. */
    public static Optional<ServerHello> parse(String text) {
        if (text == null || !text.startsWith(PREFIX)) {
            return Optional.empty();
        }
        String[] parts = text.substring(PREFIX.length()).split("\\|", 3);
        if (parts.length < 3) {
            return Optional.empty();
        }
        int protocol;
        try {
            protocol = Integer.parseInt(parts[0]);
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
        Optional<ModVersion> min = parts[1].isEmpty() ? Optional.empty() : ModVersion.parse(parts[1]);
        if (protocol < 1 || (!parts[1].isEmpty() && min.isEmpty())) {
            return Optional.empty();
        }
        return Optional.of(new ServerHello(protocol, min, parts[2]));
    }

    /** The client's answer to a hello. */
    public static String reply(int protocol, ModVersion version) {
        return PREFIX + protocol + "|" + version;
    }
}
