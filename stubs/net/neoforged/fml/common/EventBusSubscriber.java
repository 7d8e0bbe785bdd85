// Stand-in for NeoForge's annotation (not served) that marks a class for the mod bus.
package net.neoforged.fml.common;

public @interface EventBusSubscriber {
    String modid();

    Bus bus();

    enum Bus { MOD }
}
