// Stand-in for Minecraft's server-side player (the game is not served): made from a spec
// "name[,x,y,z[,dimension[,opLevel]]]"; it prints and keeps each message it gets.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer {
    public final List<String> received = new ArrayList<>();
    private final MinecraftServer server;
    private final String name;
    private final Vec3 position;
    private final Level level;
    private final int opLevel;

    public ServerPlayer(MinecraftServer server, String spec) {
        String[] s = spec.split(",");
        this.server = server;
        this.name = s[0];
        this.position = s.length < 4 ? new Vec3(0, 64, 0)
            : new Vec3(Double.parseDouble(s[1]), Double.parseDouble(s[2]), Double.parseDouble(s[3]));
        this.level = Level.of(s.length > 4 ? s[4] : "minecraft:overworld");
        this.opLevel = s.length > 5 ? Integer.parseInt(s[5]) : 0;
    }

    // Offline-mode servers derive the UUID from the name.
    public UUID getUUID() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Component getName() {
        return Component.literal(name);
    }

    /**
     * Prints the text and appends it to received, where the real ServerPlayer sends the message to
     * the player's client.
     */
    public void sendSystemMessage(Component message) {
        System.out.println("[to " + name + "] " + message.getString());
        received.add(message.getString());
    }

    public boolean hasPermissions(int level) {
        return opLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Level level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }
}
