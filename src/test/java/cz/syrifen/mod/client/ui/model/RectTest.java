/*
 * Checks that Rect is half-open: points on its left and top edges are inside, points on right() =
 * x + width and bottom() = y + height are not, and a rect with zero or negative width or height
 * contains no point.
 */
package cz.syrifen.mod.client.ui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RectTest {

    @Test
    void edgesAreHalfOpenAndEmptyRectsHoldNothing() {
        Rect r = new Rect(10, 20, 30, 40);
        assertTrue(r.contains(10, 20));
        // 39.9 and 59.9 are just short of the right edge (40) and the bottom edge (60), so they
        // are still inside.
        assertTrue(r.contains(39.9, 59.9));
        // x 40 equals right() (10 + 30), so the point is outside even though y 30 is in range.
        assertFalse(r.contains(40, 30));
        assertFalse(r.contains(20, 60));
        assertFalse(r.contains(9.9, 30));
        assertEquals(40, r.right());
        assertEquals(60, r.bottom());
        // The centre is the origin plus half the size: 10 + 15 = 25 and 20 + 20 = 40.
        assertEquals(25, r.centerX());
        assertEquals(40, r.centerY());

        // Zero width and negative height both count as empty.
        assertTrue(new Rect(5, 5, 0, 10).isEmpty());
        assertTrue(new Rect(5, 5, 10, -1).isEmpty());
        assertFalse(new Rect(0, 0, 0, 10).contains(0, 0));
        assertFalse(Rect.EMPTY.contains(0, 0));
    }
}
