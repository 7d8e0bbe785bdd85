// Stand-in for the Minecraft dedicated server with NeoForge (neither is served): it loads chatflex
// as NeoForge does, then takes chat lines "NAME MESSAGE" and "/reload" from standard input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import com.pellezo.chatflex.ChatMod;
import com.pellezo.chatflex.Config;

import net.luckperms.standin.LuckPermsStandIn;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

public class Main {
    private final MinecraftServer server = new MinecraftServer();
    private final IEventBus modBus = BusBuilder.builder().build();
    private final ModContainer container = new ModContainer(ChatMod.MOD_ID);

    // Arguments: one player each, "name[,x,y,z[,dimension[,opLevel]]]".
    public static void main(String[] args) throws Exception {
        Main main = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            main.input(line);
        }
    }

    public static Main start(String... players) throws Exception {
        Main main = new Main();
        Files.createDirectories(Path.of("config"));
        for (String spec : players) {
            main.server.getPlayerList().getPlayers().add(new ServerPlayer(main.server, spec));
        }
        ModLoadingContext.get().setActiveContainer(main.container);
        new ChatMod(main.modBus);
        main.modBus.register(Config.class);
        main.reload();
        if (Files.exists(LuckPermsStandIn.FILE)) {
            LuckPermsStandIn.load();
        }
        NeoForge.EVENT_BUS.post(new ServerStartedEvent());
        return main;
    }

    // NeoForge reads the config file again when it changes and posts ModConfigEvent.
    private void reload() {
        container.loadConfig();
        modBus.post(new ModConfigEvent());
    }

    public void input(String line) {
        // Here /reload re-reads the mod's TOML and posts ModConfigEvent; in Minecraft /reload
        // reloads data packs, and NeoForge re-reads a changed config file by itself.
        if (line.equals("/reload")) {
            reload();
            return;
        }
        String[] parts = line.split(" ", 2);
        ServerPlayer player = player(parts[0]);
        if (player == null) {
            System.out.println("There is no player " + parts[0]);
            return;
        }
        String message = parts.length > 1 ? parts[1] : "";
        // Chat that no listener cancelled is sent as vanilla chat.
        if (!NeoForge.EVENT_BUS.post(new ServerChatEvent(player, message)).isCanceled()) {
            for (ServerPlayer receiver : server.getPlayerList().getPlayers()) {
                // Vanilla chat is delivered here as a system message "<name> text", whereas
                // Minecraft broadcasts it as a player chat message.
                receiver.sendSystemMessage(Component.literal("<" + parts[0] + "> " + message));
            }
        }
    }

    public ServerPlayer player(String name) {
        return server.getPlayerList().getPlayers().stream()
            .filter(p -> p.getName().getString().equals(name)).findFirst().orElse(null);
    }
}
