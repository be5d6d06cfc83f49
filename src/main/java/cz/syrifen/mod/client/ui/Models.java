package cz.syrifen.mod.client.ui;

import cz.syrifen.mod.client.ui.model.WardrobeModel;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.WardrobeStateStore;

/**
 * The one wardrobe model, shared across every screen that can open. It is
 * built lazily on first request and then handed to whichever screen asks.
 */
public final class Models
{
   private static WardrobeModel shared;

   private Models()
   {
   }

   /**
    * Synchronized so two simultaneous first requests cannot build two models.
    * WardrobeData::current is passed as a method reference, not a value.
    */
   public static synchronized WardrobeModel shared()
   {
      if (shared == null)
      {
         shared = new WardrobeModel(WardrobeStateStore.get(), WardrobeData::current);
      }
      return shared;
   }
}
