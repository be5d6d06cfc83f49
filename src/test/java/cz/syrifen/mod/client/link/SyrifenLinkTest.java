/*
 * Drives the client side of the server link through one shared test client that plays the game
 * server: the test feeds the messages a server would send and reads back the payloads the client
 * sent and the lines it printed to chat. The cases cover the hello handshake and its refusals,
 * wardrobe messages that need protocol two, other players' loadouts being checked and stored, the
 * allowed-item list saved to a file, the client's own wear sent with a minimum gap, and lobby
 * music. After each test the client disconnects and its recorded payloads and chat are cleared, so
 * every test starts unlinked with nothing recorded. Bob is the other player whose wear the server
 * reports, while the client itself plays Alice.
 */
package cz.syrifen.mod.client.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.Tint;
import cz.syrifen.mod.core.WardrobeStateStore;
import cz.syrifen.mod.core.WornItem;
import cz.syrifen.mod.link.LinkProtocol;
import cz.syrifen.mod.link.TextPayload;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server link as a game server drives it: hello, wardrobe and music messages. */
class SyrifenLinkTest {

    /**
     * A fixed id distinct from the client's own, standing for another player on the server.
     */
    private static final UUID BOB = UUID.fromString("00000000-0000-0000-0000-000000000b0b");
    private static final Identifier TOP_HAT = Identifier.fromNamespaceAndPath("syrifen", "top_hat");
    /**
     * One client serves the whole class; it is started before the first test and stopped after the
     * last.
     */
    private static TestClient client;

    @BeforeAll
    static void start() throws Exception {
        client = TestClient.start();
    }

    @AfterAll
    static void stop() throws Exception {
        client.stop();
    }

    /**
     * Disconnecting ends the link, and clearing the lists makes counts in the next test start at
     * zero.
     */
    @AfterEach
    void leave() throws Exception {
        client.disconnect();
        client.sent.clear();
        client.chat.clear();
    }

    /**
     * The texts the client sent on one channel, in sending order.
     */
    private static List<String> sent(CustomPacketPayload.Type<TextPayload> channel) {
        return client.sent.stream().filter(p -> p.type().equals(channel)).map(TextPayload::text).toList();
    }

    /**
     * When nothing is stored for Bob this map is empty, which the isEmpty checks below rely on.
     */
    private static Map<Slot, WornItem> bobWears() {
        return ServerWardrobe.remoteLoadouts().loadoutOf(BOB).items();
    }

    @Test
    void helloBringsTheLinkUpAndIsAnswered() throws Exception {
        client.link(2);
        assertTrue(SyrifenLink.active());
        assertEquals(2, SyrifenLink.protocol());
        assertEquals("Lobby", SyrifenLink.server());
        // A hello carries protocol, minimum mod version (empty for none) and server name; a second
        // accepted hello updates the name and is answered again, so two hellos have gone out.
        client.receive(LinkProtocol.HELLO, "hello|2|0.9|Lobby 2");
        assertEquals(2, sent(LinkProtocol.HELLO).size());
        assertEquals("Lobby 2", SyrifenLink.server());
        client.disconnect();
        // The link goes down with the connection, and nothing is printed to chat.
        assertFalse(SyrifenLink.active());
        assertTrue(client.chat.isEmpty());
    }

    @Test
    void refusedHellosNoteOncePerConnection() throws Exception {
        // The note as the current language renders it, to compare with the chat lines.
        String note = Component.translatable("syrifen.link.outdated").getString();
        client.link(2);
        // A newer protocol, then a minimum above this mod: link down, one note for the connection.
        client.receive(LinkProtocol.HELLO, "hello|3||Lobby");
        assertFalse(SyrifenLink.active());
        // A minimum of 1.0.1 is above this mod's version, and it still gives no second note.
        client.receive(LinkProtocol.HELLO, "hello|2|1.0.1|Lobby");
        assertFalse(SyrifenLink.active());
        assertEquals(List.of(note), client.chat);
        // Neither a bad hello nor the end of the connection says anything; the next connection may.
        client.receive(LinkProtocol.HELLO, "hello|two||Lobby");
        // A minimum of 1.0.0 is accepted on the same connection, so the link can come back up
        // after a refusal.
        client.receive(LinkProtocol.HELLO, "hello|2|1.0.0|Lobby");
        assertTrue(SyrifenLink.active());
        assertEquals(1, client.chat.size());
        client.disconnect();
        // A new connection allows a new note, so the refused hello below adds one.
        client.join(true);
        client.receive(LinkProtocol.HELLO, "hello|2|2.0|Lobby");
        assertEquals(List.of(note, note), client.chat);
        // Only accepted hellos are answered: the first one from link and the one with minimum
        // 1.0.0.
        assertEquals(2, sent(LinkProtocol.HELLO).size());
    }

    @Test
    void wardrobeMessagesNeedProtocolTwo() throws Exception {
        // At protocol one the link is up, yet wardrobe messages are neither taken nor sent.
        client.link(1);
        assertTrue(SyrifenLink.active());
        client.receive(LinkProtocol.WARDROBE, "wear|" + BOB + "|hat:top_hat");
        assertTrue(bobWears().isEmpty());
        client.ticks(2);
        assertTrue(sent(LinkProtocol.WARDROBE).isEmpty());
        // Raising the same connection to protocol two is enough for the next wear message to be
        // stored.
        client.receive(LinkProtocol.HELLO, "hello|2||Lobby");
        client.receive(LinkProtocol.WARDROBE, "wear|" + BOB + "|hat:top_hat");
        assertEquals(Set.of(Slot.HAT), bobWears().keySet());
    }

    @Test
    void othersWearIsValidatedStoredAndForgotten() throws Exception {
        // Before the hello nothing is taken.
        client.join(true);
        client.receive(LinkProtocol.WARDROBE, "wear|" + BOB + "|hat:top_hat");
        assertTrue(bobWears().isEmpty());
        client.receive(LinkProtocol.HELLO, "hello|2||Lobby");
        // The top hat in the cape slot is dropped by the catalogue's slot rule.
        client.receive(LinkProtocol.WARDROBE, "wear|" + BOB + "|hat:top_hat:ff0000,-,-;cape:top_hat");
        assertEquals(Map.of(Slot.HAT, new WornItem(TOP_HAT, new Tint(0xFF0000, -1, -1))), bobWears());
        // A wear message for the client's own id is not stored as a remote loadout.
        client.receive(LinkProtocol.WARDROBE, "wear|" + TestClient.SELF + "|hat:top_hat");
        assertTrue(ServerWardrobe.remoteLoadouts().loadoutOf(TestClient.SELF).items().isEmpty());
        // A wear with an empty list after the id clears Bob's loadout, so wear replaces rather
        // than merges.
        client.receive(LinkProtocol.WARDROBE, "wear|" + BOB + "|");
        assertTrue(bobWears().isEmpty());
        // A new link starts with nobody's cosmetics.
        client.receive(LinkProtocol.WARDROBE, "wear|" + BOB + "|hat:top_hat");
        // This hello comes while the link is already up and still clears what was stored.
        client.receive(LinkProtocol.HELLO, "hello|2||Lobby");
        assertTrue(bobWears().isEmpty());
    }

    @Test
    void malformedMessagesAreDropped() throws Exception {
        client.link(2);
        client.receive(LinkProtocol.WARDROBE, "wear|" + BOB + "|hat:top_hat");
        // head is not a slot, so the whole message is dropped and Bob keeps the hat from the
        // previous one; the link stays up.
        client.receive(LinkProtocol.WARDROBE, "wear|" + BOB + "|head:top_hat");
        assertEquals(TOP_HAT, bobWears().get(Slot.HAT).id());
        assertTrue(SyrifenLink.active());
        List<SoundInstance> played = new ArrayList<>();
        client.mc.getSoundManager().addListener((sound, event, range) -> played.add(sound));
        // A play message needs x, y, z and a range after the id, so with one field missing nothing
        // plays.
        client.receive(LinkProtocol.MUSIC, "play|lobby|1|2|3");
        assertTrue(played.isEmpty());
    }

    @Test
    void allowReplacesTheOwnedSetAndIsSavedAndLoaded() throws Exception {
        client.link(2);
        // allow takes comma-separated item paths in the syrifen namespace, and owns compares the
        // namespace as well.
        client.receive(LinkProtocol.WARDROBE, "allow|top_hat,plain_cape");
        assertTrue(ServerWardrobe.owns(TOP_HAT));
        assertFalse(ServerWardrobe.owns(Identifier.fromNamespaceAndPath("other", "top_hat")));
        Path file = client.gameDir.resolve("config/syrifen-allowed.txt");
        assertEquals(Set.of("top_hat", "plain_cape"), Set.of(Files.readString(file).split(",")));
        // load() is private and runs once at class load; reflection reads the file again as a new session would.
        Method load = ServerWardrobe.class.getDeclaredMethod("load");
        load.setAccessible(true);
        assertEquals(Set.of("top_hat", "plain_cape"), load.invoke(null));
        // Up to 16384 bytes are read; a larger file counts as no list.
        Files.writeString(file, "top_hat," + "a".repeat(16384 - 8));
        assertEquals(2, ((Set<?>) load.invoke(null)).size());
        Files.writeString(file, "top_hat," + "a".repeat(16384 - 7));
        assertEquals(Set.of(), load.invoke(null));
        // An empty allow clears the owned set and leaves an empty file.
        client.receive(LinkProtocol.WARDROBE, "allow|");
        assertFalse(ServerWardrobe.owns(TOP_HAT));
        assertEquals("", Files.readString(file));
    }

    @Test
    void ownWearIsSentWhenChangedAtMostEvery1100Ms() throws Exception {
        // The store is shared, so its loadout is put back in finally.
        WardrobeStateStore store = WardrobeStateStore.get();
        Loadout before = store.loadout();
        try {
            store.setLoadout(Loadout.EMPTY.with(Slot.HAT, new WornItem(TOP_HAT, Tint.NONE))
                .with(Slot.FACE, new WornItem(Identifier.fromNamespaceAndPath("syrifen", "round_glasses"), Tint.NONE)));
            // A server that does not take wardrobe messages gets none.
            client.join(false);
            client.receive(LinkProtocol.HELLO, "hello|2||Lobby");
            // Only the top hat is allowed, which is why the messages below carry the hat and leave
            // out the glasses.
            client.receive(LinkProtocol.WARDROBE, "allow|top_hat");
            client.ticks(2);
            assertTrue(sent(LinkProtocol.WARDROBE).isEmpty());
            client.disconnect();

            // Taken before the link comes up, so the measured gap covers the first send.
            long first = System.currentTimeMillis();
            client.link(2);
            // Sending happens on the client's own ticks, so the test polls for it rather than
            // checking at once.
            assertTrue(TestClient.await(() -> sent(LinkProtocol.WARDROBE).size() == 1));
            assertEquals("wear|hat:top_hat", sent(LinkProtocol.WARDROBE).get(0));
            store.setLoadout(Loadout.EMPTY.with(Slot.HAT, new WornItem(TOP_HAT, new Tint(0x00FF00, -1, 0x0000FF))));
            assertTrue(TestClient.await(() -> sent(LinkProtocol.WARDROBE).size() == 2));
            // The changed loadout goes out no sooner than 1100 ms after the first send; its middle
            // tint -1 is written as a dash.
            assertTrue(System.currentTimeMillis() - first >= 1100);
            assertEquals("wear|hat:top_hat:00ff00,-,0000ff", sent(LinkProtocol.WARDROBE).get(1));
            // Further ticks with no change send nothing more.
            client.ticks(3);
            assertEquals(2, sent(LinkProtocol.WARDROBE).size());
        } finally {
            // Clearing the allowed list empties the saved file for the tests after this one.
            client.receive(LinkProtocol.WARDROBE, "allow|");
            store.setLoadout(before);
        }
    }

    @Test
    void lobbyMusicPlaysRestartsAndStops() throws Exception {
        List<SoundInstance> played = new ArrayList<>();
        // The listener records every sound the manager is asked to play.
        client.mc.getSoundManager().addListener((sound, event, range) -> played.add(sound));
        client.link(2);
        // play gives id, x, y, z and a range; range 48 here gives volume 3 and range 8 below gives
        // volume 1.
        client.receive(LinkProtocol.MUSIC, "play|lobby|10.5|64|-3|48");
        SoundInstance first = played.get(0);
        // The id lobby plays the syrifen:music.lobby sound.
        assertEquals(Identifier.fromNamespaceAndPath("syrifen", "music.lobby"), first.getIdentifier());
        assertEquals(List.of(10.5, 64.0, -3.0), List.of(first.getX(), first.getY(), first.getZ()));
        assertEquals(3F, first.getVolume());
        assertEquals(SoundInstance.Attenuation.LINEAR, first.getAttenuation());
        assertEquals(SoundSource.RECORDS, first.getSource());
        // The same id restarts the track; an unknown one plays nothing.
        client.receive(LinkProtocol.MUSIC, "play|lobby|0|0|0|8");
        client.receive(LinkProtocol.MUSIC, "play|nosuch|0|0|0|8");
        // The restart adds one sound and the unknown id adds none, so two have played.
        assertEquals(2, played.size());
        assertEquals(1F, played.get(1).getVolume());
        assertFalse(client.mc.getSoundManager().isActive(first));
        assertTrue(client.mc.getSoundManager().isActive(played.get(1)));
        // stop names the track by id, and that track's current instance ends.
        client.receive(LinkProtocol.MUSIC, "stop|lobby");
        assertFalse(client.mc.getSoundManager().isActive(played.get(1)));
        // The link's reset stops every track.
        client.receive(LinkProtocol.MUSIC, "play|lobby|0|0|0|8");
        // A refused hello at protocol three is enough to reset the link and stop the track.
        client.receive(LinkProtocol.HELLO, "hello|3||Lobby");
        assertFalse(client.mc.getSoundManager().isActive(played.get(2)));
    }
}
