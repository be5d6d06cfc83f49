package cz.syrifen.mod.update;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.syrifen.mod.link.ModVersion;

import java.net.URI;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * The file {@code latest.json} on the server. Under {@code "builds"} it holds one entry per
 * Minecraft version, each with the keys {@code "version"}, {@code "file"} and {@code "sha256"}.
 * {@link #buildFor} finds the entry for the exact version, and when there is none, for its
 * {@code major.minor} line.
 */
public final class UpdateManifest {

	/** The place on the server. */
	public static final URI BASE = URI.create(System.getProperty("syrifen.updateBase", "https://mods.example/mod/"));
	/**
	 * BASE ends in a slash, so this keeps "mod/" in the path; without the slash, latest.json would
	 * replace that segment.
	 */
	public static final URI LATEST = BASE.resolve("latest.json");

	/** A jar name we are willing to fetch and keep in the folder from the manifest. */
	private static final Pattern FILE =
			Pattern.compile("chilluj-plus-[0-9A-Za-z.+_-]{1,64}\\.jar");
	/**
	 * Lower case only. buildFor lowercases the manifest value before matching, and Updater
	 * compares it with lower-case HexFormat output.
	 */
	private static final Pattern SHA256 = Pattern.compile("[0-9a-f]{64}");

	/**
	 * One version of the mod, ready to fetch. The hash lets us reject a wrong download.
	 */
	public record Build(ModVersion version, String file, String sha256) {
		/**
		 * file has matched FILE, which allows no slash, so the result stays directly under BASE.
		 */
		public URI uri() {
			return BASE.resolve(file);
		}
	}

	private UpdateManifest() {
	}

	/**
	 * The build for the player's version. Exact version first; lacking that, its
	 * {@code major.minor} line. A malformed entry is missing, never a reason to crash.
	 */
	public static Optional<Build> buildFor(String json, String minecraftVersion) {
		JsonObject builds;
		try {
			JsonElement root = JsonParser.parseString(json);
			// Throws when the root or "builds" is not an object; a missing "builds" gives null
			// instead.
			builds = root.getAsJsonObject().getAsJsonObject("builds");
		} catch (RuntimeException e) {
			return Optional.empty();
		}
		if (builds == null) {
			return Optional.empty();
		}
		JsonElement entry = builds.get(minecraftVersion);
		if (entry == null) {
			// For example, when "1.21.4" has no entry, the "1.21" entry is used.
			entry = builds.get(majorMinor(minecraftVersion));
		}
		if (entry == null || !entry.isJsonObject()) {
			return Optional.empty();
		}
		try {
			JsonObject build = entry.getAsJsonObject();
			// A missing key makes get return null and getAsString throw; that is caught below and
			// gives empty.
			Optional<ModVersion> version = ModVersion.parse(build.get("version").getAsString());
			String file = build.get("file").getAsString();
			String sha256 = build.get("sha256").getAsString().toLowerCase(Locale.ROOT);
			if (version.isEmpty() || !FILE.matcher(file).matches() || !SHA256.matcher(sha256).matches()) {
				return Optional.empty();
			}
			return Optional.of(new Build(version.get(), file, sha256));
		} catch (RuntimeException e) {
			return Optional.empty();
		}
	}

	/** {@code "1.12.10"} becomes {@code "1.12"}; short input is returned as it is. */
	static String majorMinor(String version) {
		String[] parts = version.split("\\.");
		// "1" and "" have fewer than two parts and come back unchanged.
		return parts.length >= 2 ? parts[0] + "." + parts[1] : version;
	}
}
