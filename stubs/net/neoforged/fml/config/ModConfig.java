// Stand-in for NeoForge's config types (not served).
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type { COMMON }
}
