package cz.syrifen.mod.client.ui.draw;

/**
 * The 7x7 one-colour icons of the menus. Each is given as seven rows, top to bottom, with
 * {@code #} for a lit cell; {@link ThemedDraw#glyph} paints the lit cells.
 */
public enum Glyph {
    GEAR(
            "..#.#..",
            ".#####.",
            "##...##",
            ".#...#.",
            "##...##",
            ".#####.",
            "..#.#.."),
    CLOSE(
            "#.....#",
            ".#...#.",
            "..#.#..",
            "...#...",
            "..#.#..",
            ".#...#.",
            "#.....#"),
    /** A circular arrow turning back. */
    RESET(
            "..###.#",
            ".#...##",
            "#...###",
            "#......",
            "#.....#",
            ".#...#.",
            "..###.."),
    /** A die showing four. */
    RANDOM(
            "#######",
            "#.....#",
            "#.#.#.#",
            "#.....#",
            "#.#.#.#",
            "#.....#",
            "#######"),
    /** A triangle with an exclamation mark cut out. */
    WARNING(
            "...#...",
            "..###..",
            "..#.#..",
            ".##.##.",
            ".#####.",
            "###.###",
            "#######"),
    STAR_FILLED(
            "...#...",
            "..###..",
            "#######",
            ".#####.",
            "..###..",
            ".##.##.",
            ".#...#."),
    STAR_EMPTY(
            "...#...",
            "..#.#..",
            "##...##",
            ".#...#.",
            "..#.#..",
            ".#.#.#.",
            ".#...#."),
    CHECK(
            ".......",
            "......#",
            ".....##",
            "#...##.",
            "##.##..",
            ".###...",
            "..#...."),
    /** Two sheets, the front one over the back one. */
    COPY(
            "####...",
            "#..#...",
            "#.####.",
            "#.#..#.",
            "###..#.",
            "..#..#.",
            "..####."),
    /** A clipboard. */
    PASTE(
            "..###..",
            "###.###",
            "#.....#",
            "#.###.#",
            "#.....#",
            "#.###.#",
            "#######"),
    /** The bold "+" of the logo. */
    BRAND(
            "..###..",
            "..###..",
            "#######",
            "#######",
            "#######",
            "..###..",
            "..###..");

    /** One bit mask per row; bit {@code col} is the cell in that column. */
    private final int[] rows = new int[7];

    Glyph(String... art) {
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 7; col++) {
                if (art[row].charAt(col) == '#') {
                    rows[row] |= 1 << col;
                }
            }
        }
    }

    /** Whether the cell at column {@code col} and row {@code row} (both 0..6) is lit. */
    public boolean lit(int col, int row) {
        return (rows[row] >> col & 1) != 0;
    }
}
