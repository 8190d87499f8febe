// Stand-in for NeoForge's KeyConflictContext: the in-game context.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext { IN_GAME }
