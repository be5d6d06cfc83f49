// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** The game's own sound events. */
public final class SoundEvents {

    public static final SoundEvent UI_BUTTON_CLICK = new SoundEvent(Identifier.withDefaultNamespace("ui.button.click"));

    private SoundEvents() {
    }
}
