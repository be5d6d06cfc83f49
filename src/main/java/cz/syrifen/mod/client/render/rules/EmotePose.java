package cz.syrifen.mod.client.render.rules;

import cz.syrifen.mod.core.emote.Bone;
import cz.syrifen.mod.core.emote.EmoteDefinition;
import cz.syrifen.mod.core.emote.Keyframe;
import cz.syrifen.mod.core.emote.Track;

import java.util.List;

/**
 * The bone rotations and positions a playing emote drives this frame, as
 * plain radians and local units.
 */
public final class EmotePose
{
   /** rx, ry, rz, px, py, pz — the channels one joint drives. */
   public static final int PER_BONE = 6;

   private static final float DEG = (float) (Math.PI / 180.0);

   /** Snapshot once: {@code Bone.values()} copies on every call. */
   private static final Bone[] BONES = Bone.values();

   /**
    * Flat layout is bone ordinal * 6 + channel. Ordinal 2, channel 4 (py) is index 16.
    */
   private final float[] values = new float[BONES.length * PER_BONE];
   private boolean active;

   /** Samples the emote at the given playback time, scaled by its blend weight. */
   public void sample(EmoteDefinition emote, float ticks, float weight)
   {
      // Zeroed on every call, so bones without a track, and an inactive pose, read 0.
      java.util.Arrays.fill(this.values, 0.0F);
      this.active = emote != null && weight > 0.0F;
      if (!this.active)
      {
         return;
      }

      float t = Math.max(0.0F, ticks);
      // A looping emote wraps, so length 20 at 45 ticks samples 5. Length 0 skips the float %,
      // which would give NaN. Non-looping emotes hold the last frame.
      if (emote.loop() && emote.length() > 0)
      {
         t %= emote.length();
      }

      for (Bone bone : BONES)
      {
         Track track = emote.tracks().get(bone);
         if (track == null)
         {
            continue;
         }
         int base = bone.ordinal() * PER_BONE;
         // Rotation keys are scaled by DEG here, turning degrees into the radians that get()
         // reports.
         this.sample(track.rotation(), t, weight * DEG, base);
         this.sample(track.position(), t, weight, base + 3);
      }
   }

   public void clear()
   {
      java.util.Arrays.fill(this.values, 0.0F);
      this.active = false;
   }

   public boolean active()
   {
      return this.active;
   }

   /** One channel: 0-2 rotation in radians, 3-5 position in local units. */
   public float get(Bone bone, int component)
   {
      return this.values[bone.ordinal() * PER_BONE + component];
   }

   private void sample(List<Keyframe> frames, float t, float scale, int at)
   {
      if (frames.isEmpty())
      {
         return;
      }

      Keyframe a = frames.get(0);
      Keyframe b = a;
      float k = 0.0F;

      // Past the last key the last value is held. Before the first key, a and b stay equal with k
      // = 0, so the first value is held.
      if (t >= frames.get(frames.size() - 1).t())
      {
         a = frames.get(frames.size() - 1);
         b = a;
      }
      else if (t > a.t())
      {
         // The search treats the keys as sorted by t in ascending order.
         for (int i = 1; i < frames.size(); i++)
         {
            Keyframe next = frames.get(i);
            if (t <= next.t())
            {
               a = frames.get(i - 1);
               b = next;
               float span = b.t() - a.t();
               // Two keys at the same time jump straight to the later one instead of dividing by
               // zero. The ease comes from the earlier key.
               k = span <= 0.0F ? 1.0F : a.ease().apply((t - a.t()) / span);
               break;
            }
         }
      }

      this.values[at] = lerp(a.value().x(), b.value().x(), k) * scale;
      this.values[at + 1] = lerp(a.value().y(), b.value().y(), k) * scale;
      this.values[at + 2] = lerp(a.value().z(), b.value().z(), k) * scale;
   }

   private static float lerp(float a, float b, float k)
   {
      return a + (b - a) * k;
   }
}
