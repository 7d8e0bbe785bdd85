/*
 * Checks that when LuckPerms is present, staff access comes from the chatflex.staff node and the
 * user's prefix appears in the message; op level 4 alone no longer grants it.
 */
package com.pellezo.chatflex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;

// Its own class, so its own JVM: LuckPerms is found once, at the server's start.
class LuckPermsTest {
    @Test
    void nodeGrantsStaffChannelAndPrefixIsShown() throws Exception {
        ChatFlexTest.clearConfig();
        Files.writeString(ChatFlexTest.LUCKPERMS, "{\"Bob\": {\"prefix\": \"[VIP] \", \"permissions\": [\"chatflex.staff\"]}}");
        Main server = Main.start("Alice,0,64,0,minecraft:overworld,4", "Bob");
        server.input("Bob @ok");
        // Alice has op level 4 but no node, so her staff message reaches nobody, herself included.
        server.input("Alice @no");
        assertEquals(List.of("§c[Staff] [VIP] Bob: ok"), server.player("Bob").received);
        assertEquals(List.of(), server.player("Alice").received);
    }
}
