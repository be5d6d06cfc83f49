// Stand-in for Mod Menu's interface: only what Syrifen+ calls.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

/** Builds a mod's config screen over the screen it was opened from. */
@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {

    S create(Screen parent);
}
