package cz.syrifen.mod.client.net;

import cz.syrifen.mod.client.ui.EmoteActions;
import cz.syrifen.mod.core.RateLimiter;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.net.RelayProtocol;
import cz.syrifen.mod.net.RemoteEmotes;

import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/**
 * The client's side of the emote wheel: the <b>local</b> player doing it.
 *
 * <p>Starting an emote applies it locally first and, if that succeeds, hands
 * it to the share callback so it can be relayed to others. Starts are
 * rate-limited to one per 400 ms; stopping is not.
 */
public final class ClientEmoteTrigger implements EmoteActions.Trigger {

    private final RemoteEmotes emotes;
    private final Supplier<UUID> localPlayer;
    private final BiConsumer<Integer, String> share; // (kind, id) -> relay
    /**
     * Emotes and bubbles share the single key "me", so one of either uses up the 400 ms window for
     * both.
     */
    private final RateLimiter<String> limiter = new RateLimiter<>(400L);

    public ClientEmoteTrigger(RemoteEmotes emotes, Supplier<UUID> localPlayer, BiConsumer<Integer, String> share) {
        this.emotes = emotes;
        this.localPlayer = localPlayer;
        this.share = share;
    }

    @Override
    public boolean playEmote(Identifier emote) {
        // The ownership check comes before start(), so an item that is not owned never uses up the
        // limiter slot.
        return emote != null && WardrobeData.current().emotes().contains(emote) && start(RelayProtocol.KIND_EMOTE, emote);
    }

    @Override
    public boolean playBubble(Identifier bubble) {
        return bubble != null && WardrobeData.current().bubbles().contains(bubble) && start(RelayProtocol.KIND_BUBBLE, bubble);
    }

    @Override
    public void stop() {
        UUID me = localPlayer.get();
        if (me == null) {
            return;
        }
        // Stopping bypasses the rate limiter.
        if (emotes.apply(me, RelayProtocol.KIND_STOP, "", false)) {
            // The stop goes with an empty id. It is relayed only when the local apply
            // accepted it.
            share.accept(RelayProtocol.KIND_STOP, "");
        }
    }

    @Override
    public boolean available() {
        return localPlayer.get() != null; // no local player outside a world
    }

    /** @return whether it really started (false when the limiter bit or it was refused). */
    private boolean start(int kind, Identifier id) {
        UUID me = localPlayer.get();
        // Outside a world no slot is used. A slot taken here stays used even if the apply below
        // refuses.
        if (me == null || !limiter.tryAcquire("me", System.currentTimeMillis())) {
            return false;
        }
        // The false flag marks a local apply. Emotes received from other players are applied with
        // true.
        if (!emotes.apply(me, kind, id.toString(), false)) {
            return false; // refused locally: nothing to share
        }
        share.accept(kind, id.toString());
        return true;
    }
}
