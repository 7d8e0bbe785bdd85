// Stand-in for Minecraft's level (the game is not served): one per dimension, so levels compare with ==.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Level {
    private static final Map<String, Level> LEVELS = new HashMap<>();
    private final ResourceKey dimension;

    private Level(String dimension) {
        this.dimension = new ResourceKey(new ResourceLocation(dimension));
    }

    public static Level of(String dimension) {
        return LEVELS.computeIfAbsent(dimension, Level::new);
    }

    public ResourceKey dimension() {
        return dimension;
    }
}
