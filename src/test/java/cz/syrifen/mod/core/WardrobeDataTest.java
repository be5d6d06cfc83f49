/*
 * Tests WardrobeData loading. The mod's bundled catalogue is checked for its counts and for every
 * texture and translation it refers to. Every bundled PNG must have a pixel that is not fully
 * transparent. A reload through WardrobeReloadListener must replace the current data with what the
 * given pack holds. reset() swaps in null after each test, so no test sees data swapped in by
 * another.
 */
package cz.syrifen.mod.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.cosmetic.Material;
import cz.syrifen.mod.core.emote.BubbleDefinition;
import cz.syrifen.mod.core.emote.EmoteDefinition;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WardrobeDataTest {

    @AfterEach
    void reset() {
        WardrobeData.swap(null);
    }

    @Test
    void loadsTheBundledData() throws IOException {
        WardrobeData data = WardrobeData.loadFromMod();
        // These counts pin down the bundled catalogue: five cosmetics with every slot filled, at
        // least one with colour channels and palettes, at least one animated, three emotes of
        // which one loops, and two bubbles.
        assertEquals(5, data.cosmetics().size());
        for (Slot slot : Slot.values()) assertFalse(data.cosmetics().bySlot(slot).isEmpty(), slot.id());
        assertTrue(data.cosmetics().all().stream().anyMatch(c -> !c.channels().isEmpty() && !c.palettes().isEmpty()));
        assertTrue(data.cosmetics().all().stream().anyMatch(c -> !c.animations().isEmpty()));
        assertEquals(3, data.emotes().all().size());
        assertEquals(1, data.emotes().all().stream().filter(EmoteDefinition::loop).count());
        assertEquals(2, data.bubbles().size());

        // Every texture and translation the definitions lead to ships with the mod.
        ResourceManager assets = ClasspathResourceManager.of(getClass().getClassLoader());
        JsonObject lang;
        // orElseThrow fails the test at once if the language file is missing.
        try (InputStream in = assets.getResource(Identifier.fromNamespaceAndPath("syrifen", "lang/en_us.json")).orElseThrow().open()) {
            lang = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        List<Identifier> textures = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        // Collects every texture id and translation key the definitions lead to: material
        // textures, thumbnails, emote icons and bubble textures, plus the name and description
        // keys.
        for (CosmeticDefinition c : data.cosmetics().all()) {
            for (Material m : c.materials().values()) textures.add(c.textureId(m));
            textures.add(c.thumbnailId());
            keys.addAll(List.of(c.nameKey(), c.descriptionKey()));
        }
        for (EmoteDefinition e : data.emotes().all()) {
            textures.add(e.iconId());
            keys.add(e.nameKey());
        }
        for (BubbleDefinition b : data.bubbles().all()) {
            textures.add(b.textureId());
            keys.add(b.nameKey());
        }
        // The message supplier names the missing id, so a failure shows which texture is absent.
        for (Identifier texture : textures) assertTrue(assets.getResource(texture).isPresent(), texture::toString);
        for (String key : keys) assertTrue(lang.has(key), key);
    }

    @Test
    void everyBundledTextureShows() throws IOException, URISyntaxException {
        // Renderers drop pixels of alpha 0, so a texture with no opaque pixel draws nothing.
        List<Path> pngs;
        // Path.of on the resource URI needs the textures as files on disk; the stream is closed by
        // try-with-resources.
        try (Stream<Path> files = Files.walk(Path.of(getClass().getResource("/assets/syrifen/textures").toURI()))) {
            pngs = files.filter(f -> f.toString().endsWith(".png")).toList();
        }
        // Pinning the count to 21 means that adding or removing a texture changes this test too.
        assertEquals(21, pngs.size());
        for (Path png : pngs) {
            BufferedImage image = ImageIO.read(png.toFile());
            int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            // p >>> 24 is the alpha of an ARGB pixel; the unsigned shift keeps it in 0 to 255, so
            // any nonzero value is a pixel that shows.
            assertTrue(IntStream.of(pixels).anyMatch(p -> p >>> 24 != 0), png::toString);
        }
    }

    @Test
    void reloadSwapsInThePacksData(@TempDir Path pack) throws IOException {
        // The emote sits at wardrobe/emotes/fun in namespace extra, and the expected id
        // extra:fun/jump is its path below emotes without the .json suffix.
        Path emotes = Files.createDirectories(pack.resolve("assets/extra/wardrobe/emotes/fun"));
        Files.writeString(emotes.resolve("jump.json"),
                "{\"format\": 1, \"length\": 10, \"tracks\": {\"body\": {\"pos\": [{\"t\": 0, \"v\": [0, 1, 0]}]}}}");
        // A file that is not JSON in the same folder must be ignored rather than counted or failed
        // on.
        Files.writeString(emotes.resolve("notes.txt"), "not data");
        // The manager holds only this pack, so none of the bundled data is visible to the reload.
        new WardrobeReloadListener().onResourceManagerReload(new ClasspathResourceManager(List.of(pack)));
        WardrobeData now = WardrobeData.current();
        assertEquals(List.of(Identifier.fromNamespaceAndPath("extra", "fun/jump")),
                now.emotes().all().stream().map(EmoteDefinition::id).toList());
        // No cosmetics and no bubbles are left, so the reload replaces the current data outright
        // rather than merging the pack into it.
        assertTrue(now.cosmetics().isEmpty());
        assertEquals(0, now.bubbles().size());
    }
}
