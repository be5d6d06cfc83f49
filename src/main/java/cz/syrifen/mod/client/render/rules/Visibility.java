package cz.syrifen.mod.client.render.rules;

/**
 * Decides whether a player is drawn. The order of checks decides which
 * verdict a hidden player gets: first whether the body is shown at all, then
 * the local player, then whether others are shown and this viewer hides the
 * player, then distance, and only then the nearest-player budget.
 */
public final class Visibility
{
   private Visibility()
   {
   }

   public enum Verdict
   {
      SHOWN,
      OTHERS_OFF,
      HIDDEN_PLAYER,
      TOO_FAR,
      NOT_NEAREST,
      INVISIBLE,
      SPECTATOR,
      FIRST_PERSON
   }

   /** The facts about one player that decide its visibility. */
   public static final class Facts
   {
      public boolean local;
      public boolean showOthers = true;
      public boolean hiddenByUser;
      public double distanceSq;
      /**
       * With these defaults, a player the budget never saw still counts as nearest, within 64
       * blocks.
       */
      public int renderDistance = 64;
      public boolean nearest = true;
      public boolean invisible;
      public boolean spectator;
      public boolean firstPersonView;
   }

   public static Verdict decide(Facts f)
   {
      // Spectator and invisible win even for the local player.
      if (f.spectator)
      {
         return Verdict.SPECTATOR;
      }
      if (f.invisible)
      {
         return Verdict.INVISIBLE;
      }
      if (f.local)
      {
         return f.firstPersonView ? Verdict.FIRST_PERSON : Verdict.SHOWN;
      }
      if (!f.showOthers)
      {
         return Verdict.OTHERS_OFF;
      }
      if (f.hiddenByUser)
      {
         return Verdict.HIDDEN_PLAYER;
      }
      // Written negated so that a NaN distance counts as too far.
      double limit = (double) f.renderDistance * f.renderDistance;
      if (!(f.distanceSq <= limit))
      {
         return Verdict.TOO_FAR;
      }
      if (!f.nearest)
      {
         return Verdict.NOT_NEAREST;
      }
      return Verdict.SHOWN;
   }
}
