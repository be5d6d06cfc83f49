package cz.syrifen.mod.client.render.rules;

import cz.syrifen.mod.core.emote.AllowWhile;
import cz.syrifen.mod.core.emote.EmoteDefinition;

import net.minecraft.resources.Identifier;

/**
 * How far one hand-triggered emote has played.
 *
 * An emote ends when its clip is finished, or when it is <em>cancelled</em>:
 * by a body state its {@link AllowWhile} rules do not permit, by being struck,
 * or, for emotes that cancel on move, by walking or jumping. A cancelled emote
 * keeps playing and fades out over {@link #FADE_TICKS}.
 *
 * Movement is not part of the permission rules; it is its own check applied
 * on top.
 */
public final class EmotePlayback
{
   /** Ticks at the start during which only the body's own state can cancel the emote. */
   public static final float GRACE_TICKS = 3.0F;

   /** How long blending back into the animation takes, in ticks. */
   public static final float FADE_TICKS = 4.0F;

   /** At or below this walk speed the player counts as standing still. */
   public static final float MOVE_THRESHOLD = 0.15F;

   private Identifier id;
   private long startedAt;
   /**
    * A value of -1 means not cancelled. cancelled() tests for >= 0, so a cancel on the very first
    * tick (0.0) still counts.
    */
   private float cancelledAtTick = -1.0F;
   private float ticks;
   private float weight;

   /**
    * Everything playback needs to know about the body carrying it, gathered
    * once per frame.
    */
   public static final class Motion
   {
      public float walkSpeed;
      public boolean jumping;
      public boolean sneaking;
      public boolean swimming;
      public boolean riding;
      public boolean gliding;
      public boolean hurt;
   }

   /**
    * Advances one frame.
    *
    * @return whether the emote should still be drawn
    */
   public boolean update(EmoteDefinition emote, Identifier emoteId, long startedAt, long nowNanos, Motion motion)
   {
      if (emote == null || emoteId == null)
      {
         reset();
         return false;
      }

      // A different id or a new start time means a fresh emote, so the old cancel mark must not
      // carry over into it.
      if (!emoteId.equals(this.id) || startedAt != this.startedAt)
      {
         this.id = emoteId;
         this.startedAt = startedAt;
         this.cancelledAtTick = -1.0F;
      }

      // Nanoseconds to ticks (50 ms each), never negative.
      this.ticks = Math.max(0.0F, (nowNanos - startedAt) / 50_000_000.0F);

      // A finished clip stops at once with no fade, even partway through a blend-out.
      if (emote.finished(this.ticks))
      {
         this.weight = 0.0F;
         return false;
      }

      // Cancelling is latched. Once set it is never re-checked, so standing still again does not
      // resume the emote.
      if (!this.cancelled() && this.shouldCancel(emote, motion))
      {
         this.cancelledAtTick = this.ticks;
      }

      if (this.cancelled())
      {
         // Cancelled at tick 10 gives weight 0.5 at tick 12 (1 - 2/4). It reaches 0 at tick 14,
         // where drawing stops.
         this.weight = 1.0F - (this.ticks - this.cancelledAtTick) / FADE_TICKS;
         if (this.weight <= 0.0F)
         {
            this.weight = 0.0F;
            return false;
         }
         return true;
      }

      this.weight = 1.0F;
      return true;
   }

   private boolean shouldCancel(EmoteDefinition emote, Motion motion)
   {
      // What the emote's data says the body may do, re-checked every frame.
      AllowWhile allow = emote.allowWhile();
      // This is checked before the grace period, so a state the emote forbids cancels it even on
      // its first frame.
      if (!allow.permits(motion.sneaking, motion.swimming, motion.riding, motion.gliding))
      {
         return true;
      }

      // During the grace period only the body's own state can cut the emote off.
      if (this.ticks < GRACE_TICKS)
      {
         return false;
      }

      if (motion.hurt)
      {
         return true;
      }

      // A walk speed of exactly 0.15 still counts as standing.
      return emote.cancelOnMove() && (motion.walkSpeed > MOVE_THRESHOLD || motion.jumping);
   }

   public void reset()
   {
      this.id = null;
      this.startedAt = 0L;
      this.cancelledAtTick = -1.0F;
      this.weight = 0.0F;
   }

   public float ticks()
   {
      return this.ticks;
   }

   /** 1.0 while fully playing, 0.0 once the blend-out has completed. */
   public float weight()
   {
      return this.weight;
   }

   public boolean cancelled()
   {
      return this.cancelledAtTick >= 0.0F;
   }
}
