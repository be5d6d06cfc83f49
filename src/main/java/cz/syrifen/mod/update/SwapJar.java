package cz.syrifen.mod.update;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs in a separate JVM, launched with the jar of the new version as the class path. It waits
 * for the game to close, moves the old jar away, copies the new one next to it and removes the
 * pending file. When the old jar cannot be moved, the update waits for the next time; when the
 * copy fails, the old jar is put back.
 */
public final class SwapJar {

	/** The longest we wait for the game to close before giving up for this time. */
	private static final long WAIT_FOR_GAME_MS = 300_000L;
	/** Attempts to move the locked file; the lock is released a moment after the game exits. */
	private static final int ATTEMPTS = 30;
	private static final long RETRY_MS = 1000L;

	private SwapJar() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			log("usage: SwapJar <game pid> <pending file>");
			return;
		}
		Path pendingFile = Path.of(args[1]);
		Properties pending = new Properties();
		try (InputStream in = Files.newInputStream(pendingFile)) {
			pending.load(in);
		}
		Path newJar = Path.of(pending.getProperty("new"));
		Path oldJar = Path.of(pending.getProperty("old"));
		Path target = Path.of(pending.getProperty("target"));

		// The swap only writes into the old jar's folder, so a pending file that names another
		// folder is refused before anything moves.
		if (!target.getParent().equals(oldJar.getParent())) {
			log("refused: the new jar must go next to the old one");
			return;
		}

		// When the game process is already gone, this is empty and the swap starts at once.
		Optional<ProcessHandle> game = ProcessHandle.of(Long.parseLong(args[0]));
		if (game.isPresent()) {
			try {
				game.get().onExit().get(WAIT_FOR_GAME_MS, TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) {
				log("the game is still running after 5 minutes, the update waits for the next time");
				return;
			}
		}

		Path backup = pendingFile.resolveSibling("previous.jar.bak");
		// Moving the old jar first means a locked jar stops everything before anything is written.
		// A backup left by an earlier run is overwritten.
		if (!retry(() -> Files.move(oldJar, backup, StandardCopyOption.REPLACE_EXISTING))) {
			log("could not move " + oldJar + " away, the update waits for the next time");
			return;
		}
		if (!retry(() -> Files.copy(newJar, target, StandardCopyOption.REPLACE_EXISTING))) {
			log("could not copy " + newJar + " to " + target + ", putting the old jar back");
			if (!retry(() -> Files.move(backup, oldJar, StandardCopyOption.REPLACE_EXISTING))) {
				log("could not put the old jar back: " + backup);
			}
			return;
		}
		// The pending file is deleted only after a successful copy. After any earlier return it
		// stays, so the next game starts the swap again.
		Files.deleteIfExists(pendingFile);
		Files.deleteIfExists(backup);
		log("installed " + target.getFileName());
	}

	/**
	 * Returns Object so that Files.move and Files.copy, which return a Path or a long, both fit as
	 * lambdas.
	 */
	private interface Step {
		Object run() throws IOException;
	}

	/**
	 * Makes up to ATTEMPTS tries and sleeps RETRY_MS after each IOException, including the last,
	 * so a lock gets about 30 × 1 s = 30 s to clear. Any other exception ends the swap at once.
	 */
	private static boolean retry(Step step) throws InterruptedException {
		for (int i = 0; i < ATTEMPTS; i++) {
			try {
				step.run();
				return true;
			} catch (IOException e) {
				Thread.sleep(RETRY_MS);
			}
		}
		return false;
	}

	private static void log(String text) {
		System.out.println(Instant.now() + " " + text);
	}
}
