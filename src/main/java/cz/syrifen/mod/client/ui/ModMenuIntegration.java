package cz.syrifen.mod.client.ui;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import cz.syrifen.mod.client.ui.screen.SettingsScreen;

/** Mod Menu lists the panel as an ordinary config screen. */
public class ModMenuIntegration implements ModMenuApi
{
   @Override
   public ConfigScreenFactory<?> getModConfigScreenFactory()
   {
      // Mod Menu passes the parent screen, and it becomes SettingsScreen's constructor argument.
      return SettingsScreen::new;
   }
}
