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
        assertTrue(r.contains(39.9, 59.9));
        assertFalse(r.contains(40, 30));
        assertFalse(r.contains(20, 60));
        assertFalse(r.contains(9.9, 30));
        assertEquals(40, r.right());
        assertEquals(60, r.bottom());
        assertEquals(25, r.centerX());
        assertEquals(40, r.centerY());

        assertTrue(new Rect(5, 5, 0, 10).isEmpty());
        assertTrue(new Rect(5, 5, 10, -1).isEmpty());
        assertFalse(new Rect(0, 0, 0, 10).contains(0, 0));
        assertFalse(Rect.EMPTY.contains(0, 0));
    }

    @Test
    void insetsAndStripsCutFromTheRightSides() {
        Rect r = new Rect(10, 20, 30, 40);
        assertEquals(new Rect(12, 22, 26, 36), r.inset(2));
        assertEquals(new Rect(9, 19, 32, 42), r.inset(-1));
        assertEquals(new Rect(18, 56, 14, -32), r.inset(8, 36));
        assertTrue(r.inset(8, 36).isEmpty());

        assertEquals(new Rect(10, 20, 30, 5), r.top(5));
        assertEquals(new Rect(10, 55, 30, 5), r.bottom(5));
        assertEquals(new Rect(10, 20, 5, 40), r.left(5));
        assertEquals(new Rect(35, 20, 5, 40), r.right(5));
        assertEquals(new Rect(10, 20, 25, 40), r.beforeRight(5));
        assertEquals(new Rect(15, 20, 25, 40), r.afterLeft(5));
        assertEquals(new Rect(10, 20, 30, 35), r.aboveBottom(5));
        assertEquals(new Rect(10, 20, 7, 40), r.withWidth(7));
        assertEquals(new Rect(10, 20, 30, 7), r.withHeight(7));
    }
}
