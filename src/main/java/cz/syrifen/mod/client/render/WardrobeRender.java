package cz.syrifen.mod.client.render;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.client.api.Preview;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;

/**
 * Hooks the drawing of cosmetics onto the player renderers, plus the cosmetic bookkeeping on the tick.
 *
 * <p>The entry point of cosmetic rendering: {@link #init()}, called once from the client initialiser.
 */
public final class WardrobeRender {

    private static boolean initialised;

    private WardrobeRender() {
    }

    /**
     * The flag plus synchronized make a second call a no-op, so no listener is registered twice.
     */
    public static synchronized void init() {
        if (initialised) {
            return;
        }
        initialised = true;

        // Every player renderer gets the cosmetic layer, with the cape rig built from the renderer context.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((type, renderer, helper, context) -> {
            // Only avatar renderers get the layer. Each gets its own cape rig built from that
            // renderer's context, and the rig may be null.
            if (renderer instanceof AvatarRenderer<?> avatar) {
                helper.register(new CosmeticLayer(avatar, capeRig(context)));
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Caught so a bookkeeping failure is logged instead of escaping the client tick.
            try {
                PlayerTracker.tick(client);
            } catch (RuntimeException e) {
                LogOnce.warn("tick", "the cosmetic bookkeeping failed", e);
            }
        });

        // Every tracked slot is dropped on disconnect, so nothing carries over to the next server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> PlayerTracker.forgetAll());

        // The preview drawer is installed here, so it exists only after init.
        Preview.drawer = new WardrobePreview();

        SyrifenMod.LOGGER.info("Syrifen+: cosmetic rendering ready");
    }

    /** The cape rig, or null when it could not be built: then no cape is drawn. */
    private static CapeRig capeRig(EntityRendererProvider.Context context) {
        try {
            return new CapeRig(context.getModelSet(), context.getEquipmentAssets());
        } catch (RuntimeException e) {
            // Throwing out of the registration callback would break the renderer setup.
            LogOnce.warn("cape-rig", "the vanilla cape model could not be built, capes are not drawn", e);
            return null;
        }
    }
}
