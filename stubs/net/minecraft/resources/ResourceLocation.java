// Stand-in for Minecraft's resource id (the game is not served): "namespace:path".
package net.minecraft.resources;

public class ResourceLocation {
    private final String id;

    public ResourceLocation(String id) {
        // Kept as given, unchecked and with no default namespace, where Minecraft validates the id
        // and adds "minecraft:" when the namespace is missing.
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
