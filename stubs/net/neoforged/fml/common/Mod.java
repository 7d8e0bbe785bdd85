// Stand-in for NeoForge's mod annotation (not served).
package net.neoforged.fml.common;

public @interface Mod {
    String value();
}
