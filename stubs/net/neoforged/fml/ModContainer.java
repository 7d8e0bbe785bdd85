// Stand-in for NeoForge's mod container (not served): it keeps the mod's registered config,
// read from config/MODID-TYPE.toml.
package net.neoforged.fml;

import java.nio.file.Path;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private ModConfigSpec spec;
    private Path file;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        this.spec = spec;
        this.file = Path.of("config", modId + "-" + type.name().toLowerCase() + ".toml");
    }

    public void loadConfig() {
        spec.load(file);
    }
}
