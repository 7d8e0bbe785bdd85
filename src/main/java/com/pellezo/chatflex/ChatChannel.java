package com.pellezo.chatflex;

/**
 * A chat channel as stored in config/chatflex/channels.json; Gson reads and writes its fields.
 */
public class ChatChannel {
    /**
     * No default: an entry without "id", or a channel built with a null id, keeps null here.
     */
    private String id;
    private String name = "";
    /**
     * Read each time a ChatChannel is built, so the TOML must be loaded before channels.json is
     * parsed for a changed default to reach channels that leave out "format" or "range".
     */
    private String format = Config.defaultFormat;
    private String prefix = "";
    private int range = Config.defaultRange;
    private String permission = "";
    private String readPermission = "";
    private String writePermission = "";
    /**
     * 0 by default.
     */
    private int cooldown;
    private String[] worlds = new String[0];
    private boolean enabled = true;
    private boolean defaultChannel;
    private int priority;
    
    // Gson uses this constructor, so a key missing from the file keeps the default above.
    ChatChannel() {
    }
    
    /**
     * The fields left out here keep their defaults: no permissions, no cooldown, every dimension,
     * enabled, not default, priority 0.
     */
    public ChatChannel(String id, String name, String format, String prefix, int range) {
        this.id = id;
        this.name = name;
        this.format = format;
        this.prefix = prefix;
        this.range = range;
    }
    
    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public String getFormat() {
        return format;
    }
    
    public String getPrefix() {
        return prefix;
    }
    
    public int getRange() {
        return range;
    }
    
    public String getPermission() {
        return permission;
    }
    
    public void setPermission(String permission) {
        this.permission = permission;
    }
    
    public String getReadPermission() {
        return readPermission;
    }
    
    public String getWritePermission() {
        return writePermission;
    }
    
    // Seconds between two messages of one player in this channel.
    public int getCooldown() {
        return cooldown;
    }
    
    // Dimension ids such as "minecraft:the_nether"; empty means every dimension.
    public String[] getWorlds() {
        // The array itself is returned, so a caller that changes it changes this channel.
        return worlds;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public boolean isDefaultChannel() {
        return defaultChannel;
    }
    
    public void setDefaultChannel(boolean defaultChannel) {
        this.defaultChannel = defaultChannel;
    }
    
    public int getPriority() {
        return priority;
    }
}
