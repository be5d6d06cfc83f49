package cz.syrifen.mod.client.ui;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.client.ui.command.ClientCommandHost;
import cz.syrifen.mod.client.ui.input.MenuKeys;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Client-side wiring for every in-game screen, called from the entrypoint.
 *
 * Three jobs, done in order: keys, commands, and the per-tick drain that
 * opens whatever a handler asked for. Each is guarded on its own, so one
 * failing does not stop the others.
 */
public final class MenuClient
{
   private MenuClient()
   {
   }

   public static void init()
   {
      guarded("key binds", MenuKeys::register);
      guarded("commands", ClientCommandHost::register);
      guarded("tick handler", () -> ClientTickEvents.END_CLIENT_TICK.register(client -> {
         // The queue drains before keys are polled, so anything parked during this tick's key
         // handling runs on the next tick.
         ScreenQueue.run();
         MenuKeys.tick(client);
      }));
   }

   private static void guarded(String what, Runnable step)
   {
      try
      {
         step.run();
      }
      catch (RuntimeException | LinkageError e)
      {
         SyrifenMod.LOGGER.error("Syrifen+: could not set up the menu {}", what, e);
      }
   }
}
