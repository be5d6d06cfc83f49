package cz.syrifen.mod.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Opens and reads the game's current screen, at once and on the client thread. Deferred opening
 * is {@link ScreenQueue}'s job.
 */
public final class Screens
{
   private Screens()
   {
   }

   /** Makes {@code screen} the current one; null closes to the game. */
   public static void open(Screen screen)
   {
      Minecraft.getInstance().setScreen(screen);
   }

   /** The open screen, or null; the same one the key handling reads. */
   public static Screen current()
   {
      return Minecraft.getInstance().gui.screen();
   }
}
