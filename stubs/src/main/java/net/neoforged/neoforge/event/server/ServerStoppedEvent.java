// Stand-in for NeoForge's ServerStoppedEvent: posted once the server has stopped.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/**
 * Carries no server, unlike NeoForge, whose getServer returns it.
 */
public class ServerStoppedEvent extends Event {
}
