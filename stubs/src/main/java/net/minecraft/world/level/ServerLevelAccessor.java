// Stand-in for Minecraft's ServerLevelAccessor: a server-side level a mob is being spawned into.
package net.minecraft.world.level;

public interface ServerLevelAccessor {}
