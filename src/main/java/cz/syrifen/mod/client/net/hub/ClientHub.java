package cz.syrifen.mod.client.net.hub;

import com.mojang.authlib.minecraft.MinecraftSessionService;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.client.link.ServerWardrobe;
import cz.syrifen.mod.client.net.ClientRelay;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.LoadoutCodec;
import cz.syrifen.mod.core.WardrobeConfig;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.WardrobeStateStore;
import cz.syrifen.mod.core.api.LoadoutProvider;
import cz.syrifen.mod.net.RemoteLoadouts;
import cz.syrifen.mod.net.hub.HubBackoff;
import cz.syrifen.mod.net.hub.HubClient;
import cz.syrifen.mod.net.hub.HubException;
import cz.syrifen.mod.net.hub.HubFetchPlanner;
import cz.syrifen.mod.net.hub.HubPublishPlanner;
import cz.syrifen.mod.net.hub.HubSession;
import cz.syrifen.mod.net.hub.HubSettings;
import cz.syrifen.mod.net.hub.HubUrl;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Owns the client end of the hub protocol: the worker thread, the auth session,
 * and one publisher and one fetcher on top of them.
 *
 * <p>Planning runs on the tick thread. The HTTP work runs on a background thread
 * and hands fetched answers back to the tick thread through {@code execute}. A
 * generation counter discards answers that arrive after the server or the hub
 * has changed.
 */
public final class ClientHub {
	/**
	 * The regular gap between fetch rounds. It drops to EARLY_FETCH_GAP_MS when FETCH.hasNewcomers
	 * reports present players without a loadout.
	 */
	private static final long FETCH_INTERVAL_MS = 30_000L;
	private static final long EARLY_FETCH_GAP_MS = 5_000L;
	/**
	 * Cached loadouts are pruned every 100 ticks. Only ticks that reach the counter count, so
	 * ticks spent unbound or without a usable session add nothing.
	 */
	private static final int CLEANUP_TICKS = 100;

	private static final RemoteLoadouts LOADOUTS = new RemoteLoadouts(WardrobeData::current);
	private static final HubPublishPlanner PUBLISH = new HubPublishPlanner();
	private static final HubFetchPlanner FETCH = new HubFetchPlanner();
	private static final HubBackoff BACKOFF = new HubBackoff(System::currentTimeMillis);
	/** True while a request is in flight. Keeps a second one from starting. */
	private static final AtomicBoolean BUSY = new AtomicBoolean();
	/**
	 * Bumped on join, disconnect, bind and unbind. A worker task captures it when submitted, and
	 * its result counts only if the value is still the same.
	 */
	private static final AtomicInteger GENERATION = new AtomicInteger();

	private static ExecutorService worker;
	/**
	 * An empty string means nothing is bound. The url is compared by its string form, so an equal
	 * url keeps the existing client and session.
	 */
	private static String boundUrl = "";
	private static HubClient client;
	private static HubSession session;

	private static long lastFetchAt;
	private static int ticks;
	private static boolean initialised;

	private ClientHub() {
	}

	public static LoadoutProvider loadouts() {
		return LOADOUTS;
	}

	/**
	 * The flag and synchronized make repeated calls register the listeners only once. A second
	 * registration would run every tick and connection handler twice.
	 */
	public static synchronized void init() {
		if (initialised) return;
		initialised = true;
		ClientPlayConnectionEvents.JOIN.register((handler, sender, mc) -> onJoin());
		ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> onDisconnect());
		ClientTickEvents.END_CLIENT_TICK.register(ClientHub::onTick);
	}

	private static void onJoin() {
		// Reset first, as if the previous connection had disconnected.
		onDisconnect();
		PUBLISH.onJoin();
	}

	private static void onDisconnect() {
		// Invalidate in-flight calls before anything else: their answer must not be
		// applied to the next server.
		GENERATION.incrementAndGet();
		LOADOUTS.clear();
		FETCH.reset();
		lastFetchAt = 0;
	}

	private static void onTick(Minecraft mc) {
		try {
			// Hub work runs only in a world with a live connection.
			if (mc.level == null || mc.player == null || mc.getConnection() == null) return;
			WardrobeConfig config = WardrobeConfig.get();
			var url = HubSettings.active(config);
			if (url.isEmpty()) {
				// No hub configured.
				if (client != null) unbind();
				return;
			}
			// This is cheap when the url is unchanged. A new url replaces the client and session
			// and drops the caches.
			bind(url.get());

			User user = mc.getUser();
			// Without a real signed-in session only a loopback hub is used.
			if (!realSession(user) && !url.get().loopback()) return;

			if (++ticks % CLEANUP_TICKS == 0) {
				// Drop cached loadouts of players who are no longer present.
				LOADOUTS.retainOnly(presentPlayers(mc));
			}

			// Only one request runs at a time, and none runs while the backoff is waiting after a
			// failure.
			if (BUSY.get() || !BACKOFF.ready()) return;
			long now = System.currentTimeMillis();

			// Publishing takes priority over fetching. With showMyCosmetics off the planner gets
			// null, and a publication with a null body deletes the hub loadout.
			var publication = PUBLISH.poll(config.showMyCosmetics
					? ServerWardrobe.ownedOnly(WardrobeStateStore.get().loadout()) : null, now);
			if (publication.isPresent()) {
				submitPublish(mc, user, publication.get());
			} else if (config.showOthersCosmetics) {
				maybeFetch(mc, now);
			} else if (LOADOUTS.size() > 0) {
				// Others' cosmetics are switched off: drop what is still cached.
				LOADOUTS.clear();
			}
		} catch (RuntimeException e) {
			// An unexpected crash in hub code must never take the tick loop with it.
			SyrifenMod.LOGGER.warn("Hub: tick failed", e);
		}
	}

	private static void bind(HubUrl url) {
		if (url.toString().equals(boundUrl) && client != null) return;
		// Bumping the generation first drops answers still coming from the previous hub.
		GENERATION.incrementAndGet();
		client = new HubClient(url);
		session = new HubSession(client, System::currentTimeMillis);
		boundUrl = url.toString();
		// For publishing, the new hub is treated like a fresh join.
		PUBLISH.onJoin();
		FETCH.reset();
		LOADOUTS.clear();
		SyrifenMod.LOGGER.info("Hub: using {}", url);
	}

	private static void unbind() {
		GENERATION.incrementAndGet();
		client = null;
		session = null;
		boundUrl = "";
		LOADOUTS.clear();
		FETCH.reset();
	}

	/**
	 * False when there is no signed-in account: no profile id, a blank or
	 * placeholder access token (such as "0"), or no name.
	 */
	static boolean realSession(User user) {
		if (user == null || user.getProfileId() == null) return false;
		String token = user.getAccessToken();
		String name = user.getName();
		return token != null && !token.isBlank() && !token.equals("0")
				&& !token.equalsIgnoreCase("FabricMC")
				&& name != null && !name.isBlank();
	}

	/** Who is online, from the player list and the rendered players. */
	private static Set<UUID> presentPlayers(Minecraft mc) {
		Set<UUID> present = new LinkedHashSet<>();
		if (mc.getConnection() != null) {
			for (var entry : mc.getConnection().getOnlinePlayers()) {
				present.add(entry.getProfile().id());
			}
		}
		// Rendered players may be missing from the player list.
		if (mc.level != null) {
			for (AbstractClientPlayer player : mc.level.players()) {
				present.add(player.getUUID());
			}
		}
		return present;
	}

	private static void submitPublish(Minecraft mc, User user, HubPublishPlanner.Publication p) {
		// This is skipped while a request is in flight. BUSY is released in the worker's finally
		// block, or in run if the task is rejected.
		if (!BUSY.compareAndSet(false, true)) return;
		// Client, session, generation and user fields are captured on the tick thread. The worker
		// reads only these copies, because unbind may null the static fields at any time.
		HubClient hub = client;
		HubSession hubSession = session;
		int generation = GENERATION.get();
		String name = user.getName();
		var uuid = user.getProfileId();
		String accessToken = user.getAccessToken();
		MinecraftSessionService sessions = mc.services().sessionService();
		run(() -> {
			try {
				// The hub session signs in through the session service's joinServer.
				String token = hubSession.token(name, uuid,
						serverId -> sessions.joinServer(uuid, accessToken, serverId));
				if (p.body() == null) hub.deleteLoadout(token);
				else hub.putLoadout(token, p.body());

				// The publish is confirmed only if no join or bind happened since submission. The
				// backoff is reset either way, since the hub did answer.
				if (generation == GENERATION.get()) PUBLISH.confirm(p);
				BACKOFF.success();
				SyrifenMod.LOGGER.info("Hub: {} my loadout", p.body() == null ? "removed" : "published");
			} catch (HubException e) {
				failed("publish", e, hubSession);
			} finally {
				BUSY.set(false);
			}
		});
	}

	private static void maybeFetch(Minecraft mc, long now) {
		Set<UUID> present = presentPlayers(mc);
		UUID self = mc.player.getUUID();
		// "Has a loadout" means there are items.
		Predicate<UUID> covered =
				uuid -> !ClientRelay.remoteLoadouts().loadoutOf(uuid).items().isEmpty();

		long gap = FETCH.hasNewcomers(present, self, covered) ? EARLY_FETCH_GAP_MS : FETCH_INTERVAL_MS;
		if (now - lastFetchAt < gap) return;

		List<List<UUID>> batches = FETCH.plan(present, self, covered, now);
		// This is set even when the plan is empty or BUSY is taken, so the next planning waits a
		// full gap.
		lastFetchAt = now;
		if (batches.isEmpty() || !BUSY.compareAndSet(false, true)) return;

		HubClient hub = client;
		HubSession hubSession = session;
		int generation = GENERATION.get();
		// One worker thread runs the batches in order and answers each one on its
		// own, so a large server does not lose everything when a later batch fails.
		run(() -> {
			try {
				// A failing batch ends the loop, but batches answered before it have already been
				// handed to the tick thread.
				for (List<UUID> batch : batches) {
					Map<UUID, Loadout> found = hub.fetch(batch);
					BACKOFF.success();
					long answeredAt = System.currentTimeMillis();
					// apply and FETCH run only on the tick thread. The generation is checked here
					// because a bind can happen between the fetch and this callback.
					mc.execute(() -> {
						if (generation != GENERATION.get()) return;
						apply(batch, found);
						FETCH.answered(batch, found.keySet(), answeredAt);
					});
				}
			} catch (HubException e) {
				failed("fetch", e, hubSession);
			} finally {
				BUSY.set(false);
			}
		});
	}

	/** Runs on the tick thread. */
	private static void apply(List<UUID> asked, Map<UUID, Loadout> found) {
		// Asked players missing from the answer are forgotten. shown counts only loadouts that
		// accept reports as new or changed.
		int shown = 0;
		for (UUID uuid : asked) {
			Loadout loadout = found.get(uuid);
			if (loadout == null) {
				// No loadout: forget anything cached for this player.
				LOADOUTS.forget(uuid);
				continue;
			}
			// Only loadouts that encode are cached.
			Optional<byte[]> bytes = LoadoutCodec.tryEncode(loadout);
			if (bytes.isPresent() && LOADOUTS.accept(uuid, bytes.get())) shown++;
		}
		if (shown > 0) {
			SyrifenMod.LOGGER.info("Hub: {} of {} players wear cosmetics (new or changed: {})",
					found.size(), asked.size(), shown);
		} else {
			SyrifenMod.LOGGER.debug("Hub: asked about {} players, {} have a loadout", asked.size(), found.size());
		}
	}

	private static void failed(String what, HubException e, HubSession hubSession) {
		// A rejected token forces a fresh sign-in.
		if (e.kind() == HubException.Kind.UNAUTHORIZED) hubSession.invalidate();
		// wait is in milliseconds and is logged in whole seconds: 2500 ms logs as 2.
		long wait = BACKOFF.failure(e.retryAfterMs());
		// Only the first failure in a row is logged as a warning.
		if (BACKOFF.failures() == 1) {
			SyrifenMod.LOGGER.warn("Hub: {} failed ({}: {}), waiting {} s", what, e.kind(), e.getMessage(), wait / 1000);
		} else {
			SyrifenMod.LOGGER.debug("Hub: {} failed again ({}), waiting {} s", what, e.kind(), wait / 1000);
		}
	}

	/**
	 * synchronized guards the lazy creation of the single worker. With one thread, tasks run
	 * strictly in submission order.
	 */
	private static synchronized void run(Runnable task) {
		if (worker == null) {
			worker = Executors.newSingleThreadExecutor(r -> {
				Thread thread = new Thread(r, "syrifen-hub");
				thread.setDaemon(true); // must not keep the game from closing
				return thread;
			});
		}
		try {
			worker.execute(() -> {
				try {
					task.run();
				} catch (RuntimeException crash) {
					// Without this catch BUSY would stay set and the hub would stop.
					SyrifenMod.LOGGER.warn("Hub: task crashed", crash);
					// The crash counts as a failure, so the next request waits out the backoff.
					BACKOFF.failure(0);
					BUSY.set(false);
				}
			});
		} catch (RuntimeException e) {
			// A rejected task must not leave BUSY set.
			BUSY.set(false);
		}
	}
}
