/*
 * Runs chatflex end to end, checking exactly which lines each player received. One server with
 * five players is started once for the whole class. Before each test the config files are deleted
 * and a /reload is sent, so the mod writes its default TOML and channels.json again, and every
 * player's received list is emptied. A test that changes config writes the file and reloads before
 * chatting. Each assertion therefore sees only that test's messages, in order.
 */
package com.pellezo.chatflex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Starts the mod once through the stand-in server, without LuckPerms: Alice is op 4, Erin is
// exactly 100 blocks from Bob, Dave 101, Carol in the nether.
class ChatFlexTest {
    static final Path TOML = Path.of("config/chatflex-common.toml");
    static final Path CHANNELS = Path.of("config/chatflex/channels.json");
    static final Path BROKEN = Path.of("config/chatflex/channels.json.broken");
    static final Path LUCKPERMS = Path.of("config/luckperms.json");
    private static final String[] ALL = {"Alice", "Bob", "Erin", "Dave", "Carol"};
    /**
     * Shared by every test: started once in start(), so tests must not rely on anything but the
     * state reloadDefaults() restores.
     */
    private static Main server;

    /**
     * createDirectories is needed because later Files.writeString(CHANNELS, ...) fails if
     * config/chatflex is missing; deleteIfExists lets this run when files are already gone.
     */
    static void clearConfig() throws IOException {
        Files.createDirectories(CHANNELS.getParent());
        for (Path file : List.of(TOML, CHANNELS, BROKEN, LUCKPERMS)) {
            Files.deleteIfExists(file);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        clearConfig();
        server = Main.start("Alice,0,64,0,minecraft:overworld,4", "Bob,50,64,0", "Erin,150,64,0",
            "Dave,151,64,0", "Carol,50,64,0,minecraft:the_nether");
    }

    /**
     * Reloading after the delete makes the mod rewrite the default files before the test runs; the
     * received lists are cleared afterwards so nothing sent during setup or earlier tests is
     * counted.
     */
    @BeforeEach
    void reloadDefaults() throws IOException {
        clearConfig();
        server.input("/reload");
        for (String name : ALL) {
            server.player(name).received.clear();
        }
    }

    /**
     * The TOML was deleted in reloadDefaults, so unless a test wrote one first, this reload also
     * recreates it with defaults.
     */
    private static void reloadChannels(String json) throws IOException {
        Files.writeString(CHANNELS, json);
        server.input("/reload");
    }

    // The named players got exactly these lines, the others nothing.
    private static void assertGot(List<String> lines, String... names) {
        for (String name : ALL) {
            // Compares whole lists, so order and count matter; the player's name is the failure
            // message, telling which player differed.
            assertEquals(List.of(names).contains(name) ? lines : List.of(), server.player(name).received, name);
        }
    }

    @Test
    void loadWritesDefaultConfigFiles() throws IOException {
        assertTrue(Files.readString(TOML).contains("enableChatSystem = true"));
        String channels = Files.readString(CHANNELS);
        for (String id : List.of("global", "local", "staff")) {
            assertTrue(channels.contains("\"id\": \"" + id + "\""), id);
        }
    }

    @Test
    void withoutLuckPermsStaffNeedsOpLevel4() {
        // Bob has op level 0, so his staff message reaches nobody, not even as vanilla chat.
        server.input("Bob @x");
        server.input("Alice @staff only");
        assertGot(List.of("§c[Staff] Alice: staff only"), "Alice");
    }

    /**
     * Bob is at x=50: Alice is 50 away, Erin exactly 100 (included), Dave 101 (excluded), and
     * Carol shares Bob's coordinates but is in the nether, so she is excluded too.
     */
    @Test
    void localReachesSameLevelWithinInclusiveRange() {
        server.input("Bob hello");
        assertGot(List.of("§7[L] Bob: hello"), "Alice", "Bob", "Erin");
    }

    @Test
    void prefixPicksChannelAndIsStripped() {
        server.input("Bob !hi all");
        assertGot(List.of("§e[G] Bob: hi all"), ALL);
    }

    @Test
    void cooldownAndMissingKeysTakeDefaults() throws IOException {
        // Channel "slow" sets no name, format or range, so it picks up these TOML defaults; with
        // range 0 only Bob himself gets the first message.
        Files.writeString(TOML, "defaultRange = 0\ndefaultFormat = \"${player}> ${message}\"\n");
        reloadChannels("[{\"id\": \"slow\", \"prefix\": \"#\", \"cooldown\": 30}]");
        server.input("Bob #one");
        server.input("Bob #two");
        List<String> bob = server.player("Bob").received;
        assertEquals("Bob> one", bob.remove(0));
        // Some time passes between the two messages, so the remaining cooldown is accepted as 29
        // or 30; after both removals Bob's list must be empty like everyone else's.
        assertTrue(bob.remove(0).matches("§cWait (29|30) seconds before the next message"));
        assertGot(List.of());
    }

    @Test
    void reloadAppliesChannelLimitedToWorlds() throws IOException {
        reloadChannels("[{\"id\": \"n\", \"name\": \"Nether\", \"prefix\": \"\", \"range\": -1,"
            + " \"format\": \"${channel}: ${message}\", \"worlds\": [\"minecraft:the_nether\"]}]");
        // The empty prefix makes every message match; only Carol, the one player in the nether,
        // receives it, and Bob in the overworld does not.
        server.input("Bob hi");
        assertGot(List.of("Nether: hi"), "Carol");
    }

    @Test
    void switchedOffLeavesChatVanilla() throws IOException {
        Files.writeString(TOML, "enableChatSystem = false\n");
        server.input("/reload");
        server.input("Bob hello");
        assertGot(List.of("<Bob> hello"), ALL);
    }

    @Test
    void emptyOrMalformedChannelsAreReplacedByDefaults() throws IOException {
        // An empty file and "[]" are each replaced by the defaults, so "!x" goes to global; the
        // malformed "[{" is kept verbatim in channels.json.broken before defaults are written.
        reloadChannels("");
        server.input("Bob !x");
        reloadChannels("[]");
        reloadChannels("[{");
        assertEquals("[{", Files.readString(BROKEN));
        assertTrue(Files.readString(CHANNELS).contains("\"id\": \"staff\""));
        server.input("Bob !x");
        assertGot(List.of("§e[G] Bob: x", "§e[G] Bob: x"), ALL);
    }

    @Test
    void saveChannelsWritesChannelsInMemory() throws IOException {
        // Index 2 is the default staff channel; the removal shows up in the saved file, so
        // getChannels returns the list Config holds, not a copy.
        Config.getChannels().remove(2);
        Config.saveChannels();
        String saved = Files.readString(CHANNELS);
        assertTrue(saved.contains("\"id\": \"local\""));
        assertFalse(saved.contains("staff"));
    }

    @Test
    void highestPriorityWinsAndDisabledOrUnmatchedStaysVanilla() throws IOException {
        // "!!x" matches both a's "!" and b's "!!"; b has priority 1 and wins. Channel c is
        // disabled, so "?y" stays vanilla even though c is marked default.
        reloadChannels("[{\"id\": \"a\", \"prefix\": \"!\", \"range\": -1, \"format\": \"a ${message}\"},"
            + " {\"id\": \"b\", \"prefix\": \"!!\", \"range\": -1, \"priority\": 1, \"format\": \"b ${message}\"},"
            + " {\"id\": \"c\", \"prefix\": \"?\", \"enabled\": false, \"defaultChannel\": true}]");
        server.input("Bob !!x");
        server.input("Bob ?y");
        assertGot(List.of("b x", "<Bob> ?y"), ALL);
    }
}
