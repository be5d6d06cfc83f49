package cz.syrifen.mod.link;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * A lobby track on the music channel: {@code play|<id>|<x>|<y>|<z>|<radius>} starts the sound
 * {@code syrifen:music.<id>} at world position x, y, z, heard up to {@code radius} blocks away;
 * {@code stop|<id>} stops it. The id is an identifier path; the numbers are finite decimals.
 */
public sealed interface MusicMessage {

    record Play(String id, double x, double y, double z, double radius) implements MusicMessage {
    }

    record Stop(String id) implements MusicMessage {
    }

    /** The message in {@code text}; empty when it is malformed. */
    static Optional<MusicMessage> parse(String text) {
        String[] parts = text == null ? new String[0] : text.split("\\|", -1);
        if (parts.length < 2 || parts[1].isEmpty() || Identifier.tryParse("syrifen:music." + parts[1]) == null) {
            return Optional.empty();
        }
        if (parts[0].equals("stop") && parts.length == 2) {
            return Optional.of(new Stop(parts[1]));
        }
        if (!parts[0].equals("play") || parts.length != 6) {
            return Optional.empty();
        }
        double[] numbers = new double[4];
        try {
            for (int i = 0; i < 4; i++) {
                numbers[i] = Double.parseDouble(parts[i + 2]);
                if (!Double.isFinite(numbers[i])) {
                    return Optional.empty();
                }
            }
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
        return Optional.of(new Play(parts[1], numbers[0], numbers[1], numbers[2], numbers[3]));
    }
}
