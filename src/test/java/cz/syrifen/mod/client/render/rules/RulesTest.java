/*
 * Checks EmotePlayback's rules for cancelling, fading and ending an emote as ticks pass, and
 * NearestSelector's ranking of players by distance.
 */
package cz.syrifen.mod.client.render.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.syrifen.mod.core.emote.AllowWhile;
import cz.syrifen.mod.core.emote.EmoteDefinition;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class RulesTest {

   private static final Identifier WAVE = Identifier.fromNamespaceAndPath("syrifen", "wave");

   /**
    * Converts a tick count to nanoseconds at 50 ms per tick.
    */
   private static long tick(int n) {
      return n * 50_000_000L;
   }

   @Test
   void cancelsLatchedAndFades() {
      // The clip ends 40 ticks after it starts; the second block uses starts at ticks 200 and 240
      // to reach that end.
      EmoteDefinition wave = new EmoteDefinition(WAVE, "", 0, List.of(), 40, false, true,
            new AllowWhile(true, false, true, false), "wave", Map.of());
      EmotePlayback playback = new EmotePlayback();
      EmotePlayback.Motion still = new EmotePlayback.Motion();
      EmotePlayback.Motion walking = new EmotePlayback.Motion();
      walking.walkSpeed = 0.3f;
      // Walking does not cancel in the grace period, after it it does; the cancel holds and fades over 4 ticks.
      assertTrue(playback.update(wave, WAVE, 0, tick(1), walking));
      assertFalse(playback.cancelled());
      assertTrue(playback.update(wave, WAVE, 0, tick(5), walking));
      assertTrue(playback.cancelled());
      assertTrue(playback.update(wave, WAVE, 0, tick(7), still));
      assertEquals(0.5f, playback.weight(), 1e-6f);
      assertFalse(playback.update(wave, WAVE, 0, tick(9), still));

      // A new start clears the cancel; a forbidden state cancels at once, an allowed one does not.
      EmotePlayback.Motion swimming = new EmotePlayback.Motion();
      swimming.swimming = true;
      EmotePlayback.Motion sneaking = new EmotePlayback.Motion();
      sneaking.sneaking = true;
      // Swimming cancels even on the start tick, while sneaking does not.
      assertTrue(playback.update(wave, WAVE, tick(100), tick(100), swimming));
      assertTrue(playback.cancelled());
      assertTrue(playback.update(wave, WAVE, tick(200), tick(210), sneaking));
      assertFalse(playback.cancelled());
      // The end of a clip that does not loop stops it without a fade.
      assertFalse(playback.update(wave, WAVE, tick(200), tick(240), still));
      assertEquals(0, playback.weight());
   }

   @Test
   void nearestKeepsTheClosestAndRanksUnknownDistancesLast() {
      NearestSelector selector = new NearestSelector();
      // The NaN distance ranks last, so select(2) keeps ids 3 (distance 4) and 2 (distance 9); a
      // count above the size returns all three, and a negative count returns none.
      selector.add(1, Double.NaN);
      selector.add(2, 9);
      selector.add(3, 4);
      NearestSelector.IntSet chosen = selector.select(2);
      assertEquals(List.of(false, true, true), List.of(chosen.contains(1), chosen.contains(2), chosen.contains(3)));
      assertEquals(3, selector.select(10).size());
      assertEquals(0, selector.select(-1).size());
   }
}
