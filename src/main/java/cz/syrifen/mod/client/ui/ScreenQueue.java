package cz.syrifen.mod.client.ui;

/**
 * A one-shot hand-off for screens opened from event handlers.
 *
 * A handler parks an action here instead of opening a screen directly, and
 * the end-of-tick hook runs it. There is a single slot: a newer action
 * replaces one still pending.
 */
public final class ScreenQueue
{
   private static volatile Runnable pending;

   private ScreenQueue()
   {
   }

   /** Parks the action to run on the next tick, replacing any pending one. */
   public static void later(Runnable action)
   {
      pending = action;
   }

   /** Runs and clears the pending action; called once per tick. */
   public static void run()
   {
      Runnable action = pending;
      if (action != null)
      {
         // Cleared before running, so an action that parks another one from inside run() keeps it
         // for the next tick.
         pending = null;
         action.run();
      }
   }
}
