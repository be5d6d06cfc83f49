package cz.syrifen.mod.net.hub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Which present players to look up at the hub: not us, not those the relay covers, and only
 * when never answered or when the answer is older than 2 min (they had a loadout) or 10 min
 * (they had none). Tick thread only.
 */
public final class HubFetchPlanner {
	static final long FOUND_TTL_MS = 120_000L;
	static final long MISSING_TTL_MS = 600_000L;

	private record Answer(long atMs, boolean found) {
	}

	private final Map<UUID, Answer> answers = new HashMap<>();

	public void reset() {
		answers.clear();
	}

	/** Whether a player to ask about has never been answered. */
	public boolean hasNewcomers(Set<UUID> present, UUID self, Predicate<UUID> covered) {
		for (UUID uuid : present) {
			if (!uuid.equals(self) && !covered.test(uuid) && !answers.containsKey(uuid)) return true;
		}
		return false;
	}

	/** The players to ask about now, in batches of at most {@link HubClient#MAX_BATCH}. */
	public List<List<UUID>> plan(Set<UUID> present, UUID self, Predicate<UUID> covered, long nowMs) {
		answers.keySet().retainAll(present);
		List<List<UUID>> batches = new ArrayList<>();
		List<UUID> batch = new ArrayList<>();
		for (UUID uuid : present) {
			Answer answer = answers.get(uuid);
			if (uuid.equals(self) || covered.test(uuid)
					|| answer != null && nowMs - answer.atMs() < (answer.found() ? FOUND_TTL_MS : MISSING_TTL_MS)) continue;
			if (batch.size() == HubClient.MAX_BATCH) {
				batches.add(batch);
				batch = new ArrayList<>();
			}
			batch.add(uuid);
		}
		if (!batch.isEmpty()) batches.add(batch);
		return batches;
	}

	/** Records the answer to {@code batch}: {@code found} are those that have a loadout. */
	public void answered(List<UUID> batch, Set<UUID> found, long answeredAtMs) {
		for (UUID uuid : batch) answers.put(uuid, new Answer(answeredAtMs, found.contains(uuid)));
	}
}
