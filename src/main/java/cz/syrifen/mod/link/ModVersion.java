package cz.syrifen.mod.link;

import java.util.Arrays;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A mod version such as {@code 1.2.0}, {@code 1.2.0-beta.3} or {@code 1.2.0+build.7}: dotted
 * numbers, an optional pre-release after {@code -} and optional build data after {@code +}.
 *
 * <p>Numbers compare one by one, a missing one counting as 0 ({@code 1.2} equals {@code 1.2.0}); a
 * pre-release is older than its release, and two pre-releases compare part by part (numbers as
 * numbers, below words). Build data never counts.
 */
public final class ModVersion {

    private static final Pattern FORM =
            Pattern.compile("(\\d{1,9}(?:\\.\\d{1,9})*)(?:-([0-9A-Za-z-]+(?:\\.[0-9A-Za-z-]+)*))?(?:\\+[0-9A-Za-z.-]+)?");

    private final int[] numbers;
    /** Null for a release. */
    private final String pre;
    private final String text;

    private ModVersion(int[] numbers, String pre, String text) {
        this.numbers = numbers;
        this.pre = pre;
        this.text = text;
    }

    /** The version in {@code text}, surrounding blanks ignored; empty when it is not one. */
    public static Optional<ModVersion> parse(String text) {
        Matcher matcher = FORM.matcher(text == null ? "" : text.strip());
        if (!matcher.matches()) {
            return Optional.empty();
        }
        int[] numbers = Arrays.stream(matcher.group(1).split("\\.")).mapToInt(Integer::parseInt).toArray();
        return Optional.of(new ModVersion(numbers, matcher.group(2), matcher.group()));
    }

    /** True when this version comes strictly before {@code other}. */
    public boolean olderThan(ModVersion other) {
        for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++) {
            int a = i < numbers.length ? numbers[i] : 0;
            int b = i < other.numbers.length ? other.numbers[i] : 0;
            if (a != b) {
                return a < b;
            }
        }
        if (pre == null || other.pre == null) {
            return pre != null && other.pre == null;
        }
        String[] mine = pre.split("\\.");
        String[] theirs = other.pre.split("\\.");
        for (int i = 0; i < Math.min(mine.length, theirs.length); i++) {
            int order = comparePart(mine[i], theirs[i]);
            if (order != 0) {
                return order < 0;
            }
        }
        return mine.length < theirs.length;
    }

    private static int comparePart(String a, String b) {
        boolean numberA = a.chars().allMatch(Character::isDigit);
        boolean numberB = b.chars().allMatch(Character::isDigit);
        if (numberA && numberB) {
            return a.length() != b.length() ? Integer.compare(a.length(), b.length()) : a.compareTo(b);
        }
        return numberA != numberB ? (numberA ? -1 : 1) : a.compareTo(b);
    }

    /** The version as it was written. */
    @Override
    public String toString() {
        return text;
    }
}
