/*
 * Routes each server chat message to a configured channel. onChat picks the channel from the
 * message prefix through Config, or falls back to the default channel. It then checks the sender's
 * channel and write permissions and the per-channel cooldown, fills the channel's format, sends
 * the result to each eligible player and cancels the vanilla message. Permission checks and the
 * name prefix use LuckPerms when onServerStarted finds it, and otherwise use an operator-level
 * check with no prefix. The constructor registers the config spec and this instance on the game
 * event bus, and Config supplies the channel list and the cooldown state.
 */
package com.pellezo.chatflex;

import java.util.Optional;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(ChatMod.MOD_ID)
public class ChatMod {
    public static final String MOD_ID = "chatflex";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    /**
     * Set only in onServerStarted and read only when hasLuckPerms is true, so it stays null when
     * LuckPerms is absent.
     */
    private LuckPerms luckPerms;
    /**
     * Stays false until the server has started, so any permission check before then uses the
     * operator-level fallback.
     */
    private boolean hasLuckPerms = false;
    
    public ChatMod(IEventBus modEventBus) {
        // Register config
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        
        // Register for events
        NeoForge.EVENT_BUS.register(this);
    }
    
    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // If either step throws, the flag stays false. Class.forName fails when the API class is
        // absent, and LuckPermsProvider.get is reached only after that class resolves.
        try {
            // Check if LuckPerms is available
            Class.forName("net.luckperms.api.LuckPerms");
            luckPerms = LuckPermsProvider.get();
            hasLuckPerms = true;
            LOGGER.info("Successfully connected to LuckPerms");
        } catch (Exception e) {
            hasLuckPerms = false;
            LOGGER.info("LuckPerms not found, permission features will be disabled");
        }
    }
    
    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        // With the system off the event is not canceled, so normal chat goes through; the same
        // happens further down when no default channel exists.
        if (!Config.enableChatSystem) return;
        
        ServerPlayer player = event.getPlayer();
        // getString gives plain text, so any styling on the original component is dropped before
        // the channel format is applied.
        String message = event.getMessage().getString();
        
        // Check if message starts with any channel prefix
        Optional<ChatChannel> channelOpt = Config.getChannelByPrefix(message);
        ChatChannel channel;
        
        if (channelOpt.isPresent()) {
            // Message is for a specific channel
            channel = channelOpt.get();
            // Strips the prefix, so with prefix "@" the text "@hello" becomes "hello"; an empty
            // prefix leaves the text unchanged.
            message = message.substring(channel.getPrefix().length());
        } else {
            // Message is for the default channel
            channelOpt = Config.getDefaultChannel();
            if (channelOpt.isEmpty()) return; // No default channel configured
            channel = channelOpt.get();
        }
        
        // Check permissions - both the channel and the write permission are required
        if (!hasPermission(player, channel.getPermission()) || 
            !hasPermission(player, channel.getWritePermission())) {
            // A denied sender's message is dropped without any notice to the player.
            event.setCanceled(true);
            return;
        }
        
        // Check cooldown
        if (Config.isPlayerInCooldown(player.getUUID().toString(), channel.getId())) {
            // The remainder is rounded down, so a player with 4.5 s left is told 4 seconds.
            long remaining = Config.getRemainingCooldown(player.getUUID().toString(), channel.getId());
            player.sendSystemMessage(Component.literal(
                String.format("§cWait %d seconds before the next message", remaining)));
            event.setCanceled(true);
            return;
        }
        
        // Set cooldown if configured
        if (channel.getCooldown() > 0) {
            // The cooldown starts before broadcasting, so it applies even if no player ends up
            // receiving the message.
            Config.setPlayerCooldown(player.getUUID().toString(), channel.getId(), channel.getCooldown());
        }
        
        // Format and broadcast message
        Component formattedMessage = formatMessage(channel, player, message);
        // Every message that reaches this point is delivered only through broadcastMessage, so the
        // cancel that follows stops vanilla from sending a second copy.
        broadcastMessage(channel, player, formattedMessage);
        
        // Cancel the original message
        event.setCanceled(true);
    }
    
    /**
     * A null or empty permission means no restriction. Without LuckPerms, every other node
     * requires operator level 4, so a permission-gated channel is then limited to ops. With
     * LuckPerms, a user that the user manager does not return is denied.
     */
    private boolean hasPermission(ServerPlayer player, String permission) {
        if (permission == null || permission.isEmpty()) {
            return true;
        }
        
        if (!hasLuckPerms) {
            // If LuckPerms is not available, fall back to an op level check
            return player.hasPermissions(4);
        }
        
        User user = luckPerms.getUserManager().getUser(player.getUUID());
        if (user == null) return false;
        
        return user.getCachedData().getPermissionData().checkPermission(permission).asBoolean();
    }
    
    /**
     * Fills the channel format by plain text replacement. Example: format "§e[G]
     * ${prefix}${player}: ${message}", no prefix, player Steve and message "hi" give "§e[G] Steve:
     * hi". Placeholders absent from the format are simply skipped.
     */
    private Component formatMessage(ChatChannel channel, ServerPlayer player, String message) {
        String prefix = "";
        
        if (hasLuckPerms) {
            User lpUser = luckPerms.getUserManager().getUser(player.getUUID());
            if (lpUser != null) {
                prefix = lpUser.getCachedData().getMetaData().getPrefix();
                // A missing prefix comes back as null, and String.replace would throw on a null
                // replacement.
                if (prefix == null) prefix = "";
            }
        }
        
        String formatted = channel.getFormat()
            .replace("${prefix}", prefix)
            .replace("${player}", player.getName().getString())
            .replace("${message}", message)
            .replace("${channel}", channel.getName());
        
        return Component.literal(formatted);
    }
    
    private void broadcastMessage(ChatChannel channel, ServerPlayer sender, Component message) {
        // A negative range means server-wide delivery. Zero or more limits delivery to players in
        // the sender's level within that many blocks. The sender is in the player list too, so
        // they see their own message only if they pass the same checks.
        if (channel.getRange() < 0) {
            // Global channel
            for (ServerPlayer player : sender.getServer().getPlayerList().getPlayers()) {
                if (canReceiveMessage(player, channel)) {
                    player.sendSystemMessage(message);
                }
            }
            // The console gets exactly one copy per message, however many players received it.
            LOGGER.info(message.getString());
        } else {
            // Range-based channel
            for (ServerPlayer player : sender.getServer().getPlayerList().getPlayers()) {
                if (isPlayerInRange(sender, player, channel.getRange()) && 
                    canReceiveMessage(player, channel)) {
                    player.sendSystemMessage(message);
                }
            }
            LOGGER.info("[Local] " + message.getString());
        }
    }
    
    /**
     * An empty worlds list allows every dimension. Otherwise the receiver's dimension id, in
     * namespace:path form such as minecraft:overworld, must equal one entry exactly.
     */
    private boolean canReceiveMessage(ServerPlayer player, ChatChannel channel) {
        // Check world restrictions first
        if (channel.getWorlds().length > 0) {
            boolean worldMatch = false;
            for (String world : channel.getWorlds()) {
                if (player.level().dimension().location().toString().equals(world)) {
                    worldMatch = true;
                    break;
                }
            }
            if (!worldMatch) return false;
        }
        
        // Then check permissions - both the channel and the read permission are required
        return hasPermission(player, channel.getPermission()) &&
            hasPermission(player, channel.getReadPermission());
    }
    
    /**
     * Players in different levels are never in range. Distance is straight-line in 3D and the
     * limit is inclusive: a sender at (0,64,0) and a receiver at (60,64,80) are exactly 100 blocks
     * apart, so the receiver gets messages on a range-100 channel.
     */
    private boolean isPlayerInRange(ServerPlayer sender, ServerPlayer receiver, int range) {
        if (sender.level() != receiver.level()) return false;
        double distance = sender.position().distanceTo(receiver.position());
        return distance <= range;
    }
}
