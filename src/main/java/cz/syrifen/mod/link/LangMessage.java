package cz.syrifen.mod.link;

import java.util.Optional;
import java.util.regex.Pattern;

/**
 * {@code lang|<locale>} on the hello channel: the game server's language for the mod's texts, a
 * locale code of the game such as {@code cs_cz}.
 */
public final class LangMessage {

    private static final String PREFIX = "lang|";

    /** Lower-case letters, an optional {@code _} part: a file name and nothing more. */
    private static final Pattern LOCALE = Pattern.compile("[a-z]{2,4}(?:_[a-z]{2,4})?");

    private LangMessage() {
    }

    /** The locale code in {@code text}; empty when it is no language message or no locale code. */
    public static Optional<String> parse(String text) {
        if (text == null || !text.startsWith(PREFIX)) {
            return Optional.empty();
        }
        String locale = text.substring(PREFIX.length());
        return LOCALE.matcher(locale).matches() ? Optional.of(locale) : Optional.empty();
    }
}
