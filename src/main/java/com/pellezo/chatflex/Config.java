/*
 * Holds the mod's settings and channel list. onLoad copies the config spec values into public
 * static fields and reloads the channels from a JSON file, writing built-in defaults when the file
 * is missing, empty or unreadable. ChatMod reads these fields and asks for a channel by message
 * prefix or by the default flag. It also uses the in-memory cooldown map, keyed by player and
 * channel, to throttle messages. All of this state is static and shared by every caller.
 */
package com.pellezo.chatflex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber(modid = ChatMod.MOD_ID, bus = EventBusSubscriber.Bus.MOD)
public class Config {
    /**
     * Values must be defined on this builder before SPEC is built below, so the order of these
     * static fields matters.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CHANNELS_FILE = "config/chatflex/channels.json";
    
    private static final ModConfigSpec.BooleanValue ENABLE_CHAT_SYSTEM = BUILDER
            .comment("Enable the chat system")
            .define("enableChatSystem", true);
    
    /**
     * The allowed range of -1 to 10000 includes -1, which broadcastMessage treats as server-wide
     * because it is negative.
     */
    private static final ModConfigSpec.IntValue DEFAULT_RANGE = BUILDER
            .comment("Default range for new channels if not specified")
            .defineInRange("defaultRange", 100, -1, 10000);
    
    private static final ModConfigSpec.ConfigValue<String> DEFAULT_FORMAT = BUILDER
            .comment("Default format for new channels if not specified")
            .define("defaultFormat", "<${player}> ${message}");
    
    static final ModConfigSpec SPEC = BUILDER.build();
    
    /**
     * Filled by onLoad. Until the first config event they hold Java defaults (false, 0, null), so
     * enableChatSystem is false and chat passes through untouched.
     */
    public static boolean enableChatSystem;
    public static int defaultRange;
    public static String defaultFormat;
    
    /**
     * Replaced as a whole on each load, and getChannels hands out this same list object.
     */
    private static List<ChatChannel> channels = new ArrayList<>();
    /**
     * Maps "playerUuid:channelId" to the epoch millisecond at which that player's cooldown in that
     * channel ends. Entries live in memory only and are lost on restart.
     */
    private static Map<String, Long> playerCooldowns = new HashMap<>();
    
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // Runs on every mod config event, so a config reload also rereads channels.json from disk.
        enableChatSystem = ENABLE_CHAT_SYSTEM.get();
        defaultRange = DEFAULT_RANGE.get();
        defaultFormat = DEFAULT_FORMAT.get();
        
        loadChannels();
    }
    
    public static void loadChannels() {
        try {
            // Relative paths resolve against the process working directory.
            File configDir = new File("config/chatflex");
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            
            File channelsFile = new File(CHANNELS_FILE);
            // createDefaultChannels writes the file and sets the list, and the file is then read
            // back in below.
            if (!channelsFile.exists()) {
                // Create default channels
                createDefaultChannels(channelsFile);
            }
            
            // Load channels from JSON
            Type channelListType = new TypeToken<ArrayList<ChatChannel>>(){}.getType();
            try (FileReader reader = new FileReader(channelsFile)) {
                // Gson returns null for an empty file. A parse error throws before this
                // assignment, so the list keeps its previous value.
                channels = GSON.fromJson(reader, channelListType);
            }
            // An empty file holds no list, so it gets the defaults as a missing one does
            if (channels == null) {
                createDefaultChannels(channelsFile);
            }
        } catch (Exception e) {
            // Reached on any read or parse error, including a malformed JSON list.
            ChatMod.LOGGER.error("Failed to load chat channels: " + e.getMessage());
            // Keep the broken file as channels.json.broken, then create default channels
            new File(CHANNELS_FILE).renameTo(new File(CHANNELS_FILE + ".broken"));
            // If writing the defaults also fails, channels keeps whatever it held before this
            // call.
            createDefaultChannels(new File(CHANNELS_FILE));
        }
    }
    
    private static void createDefaultChannels(File channelsFile) {
        // The new list becomes active only if writing the file succeeds; on an IOException the
        // error is logged and the previous list stays in use.
        List<ChatChannel> defaultChannels = new ArrayList<>();
        
        // Global channel
        ChatChannel global = new ChatChannel("global", "Global", "§e[G] ${prefix}${player}: ${message}", "!", -1);
        global.setDefaultChannel(true);
        
        // Local channel
        ChatChannel local = new ChatChannel("local", "Local", "§7[L] ${prefix}${player}: ${message}", "", 100);
        local.setDefaultChannel(true);
        
        // Staff channel
        ChatChannel staff = new ChatChannel("staff", "Staff", "§c[Staff] ${prefix}${player}: ${message}", "@", -1);
        staff.setPermission("chatflex.staff");
        
        defaultChannels.add(global);
        defaultChannels.add(local);
        defaultChannels.add(staff);
        
        try {
            String json = GSON.toJson(defaultChannels);
            Files.writeString(Path.of(CHANNELS_FILE), json);
            channels = defaultChannels;
        } catch (IOException e) {
            ChatMod.LOGGER.error("Failed to create default channels: " + e.getMessage());
        }
    }
    
    /**
     * Overwrites the file with the current in-memory list; a failure is only logged.
     */
    public static void saveChannels() {
        try {
            String json = GSON.toJson(channels);
            Files.writeString(Path.of(CHANNELS_FILE), json);
        } catch (IOException e) {
            ChatMod.LOGGER.error("Failed to save chat channels: " + e.getMessage());
        }
    }
    
    public static List<ChatChannel> getChannels() {
        return channels;
    }
    
    /**
     * Among enabled channels whose prefix starts the message, returns the one with the highest
     * priority. An empty-prefix channel matches only when no channel with a non-empty prefix,
     * enabled or not, matches. Example: with prefixes "!", "@" and "", the message "!hi" matches
     * only the "!" channel and "hi" matches only the empty one. If nothing matches, the result is
     * empty and ChatMod falls back to the default channel.
     */
    public static Optional<ChatChannel> getChannelByPrefix(String message) {
        return channels.stream()
                .filter(ChatChannel::isEnabled)
                .filter(channel -> {
                    String prefix = channel.getPrefix();
                    if (prefix.isEmpty()) {
                        // A channel without prefix only matches if the message doesn't start with any other prefix
                        return channels.stream()
                                .filter(ch -> !ch.getPrefix().isEmpty())
                                .noneMatch(ch -> message.startsWith(ch.getPrefix()));
                    }
                    return message.startsWith(prefix);
                })
                .max(Comparator.comparingInt(ChatChannel::getPriority));
    }
    
    /**
     * Returns the first enabled default channel in list order, so list order decides when several
     * channels are marked default.
     */
    public static Optional<ChatChannel> getDefaultChannel() {
        return channels.stream()
                .filter(ChatChannel::isEnabled)
                .filter(ChatChannel::isDefaultChannel)
                .findFirst();
    }
    
    /**
     * Expired entries are removed here as a side effect, so the map shrinks only when a player's
     * cooldown is checked again.
     */
    public static boolean isPlayerInCooldown(String playerId, String channelId) {
        String key = playerId + ":" + channelId;
        if (!playerCooldowns.containsKey(key)) return false;
        
        long cooldownEnd = playerCooldowns.get(key);
        if (System.currentTimeMillis() >= cooldownEnd) {
            playerCooldowns.remove(key);
            return false;
        }
        
        return true;
    }
    
    public static void setPlayerCooldown(String playerId, String channelId, int cooldownSeconds) {
        String key = playerId + ":" + channelId;
        // Seconds are widened to long before multiplying. Example: a 5-second cooldown set at time
        // T stores T + 5000.
        playerCooldowns.put(key, System.currentTimeMillis() + (cooldownSeconds * 1000L));
    }
    
    public static long getRemainingCooldown(String playerId, String channelId) {
        String key = playerId + ":" + channelId;
        if (!playerCooldowns.containsKey(key)) return 0;
        
        long cooldownEnd = playerCooldowns.get(key);
        long remaining = cooldownEnd - System.currentTimeMillis();
        // Rounds down to whole seconds, so 4999 ms left gives 4. It returns 0 when the entry is
        // absent or already past.
        return Math.max(0, remaining / 1000);
    }
}
