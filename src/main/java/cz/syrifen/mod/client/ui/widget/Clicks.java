package cz.syrifen.mod.client.ui.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/** The one click sound every menu control plays. */
public final class Clicks {

    private Clicks() {}

    /** Plays the game's button click once, as an interface sound. */
    public static void click() {
        Minecraft client = Minecraft.getInstance();
        // Without a client (tests, early start) the click stays silent.
        if (client != null) {
            client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }
}
