package cz.syrifen.mod.client.ui;

import net.minecraft.resources.Identifier;

/**
 * The hook through which emotes and bubbles are played. Until a real trigger
 * is installed, {@link #NONE} does nothing and reports itself unavailable.
 */
public final class EmoteActions
{
   private EmoteActions()
   {
   }

   public interface Trigger
   {
      default boolean playEmote(Identifier id)
      {
         return false;
      }

      default boolean playBubble(Identifier id)
      {
         return false;
      }

      default void stop()
      {
      }

      /**
       * Every default says no, so a trigger that forgets to override this reports itself
       * unavailable.
       */
      default boolean available()
      {
         return false;
      }
   }

   public static final Trigger NONE = new Trigger() {};

   /**
    * Volatile, so a trigger swapped in on one thread is seen by the others.
    */
   public static volatile Trigger trigger = NONE;
}
