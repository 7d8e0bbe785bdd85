// Stand-in for NeoForge's event (not served) posted on the mod bus when a config is loaded or reloaded.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;

/**
 * Posted as is here; NeoForge posts a Loading or Reloading subclass that carries the config.
 */
public class ModConfigEvent extends Event {
}
