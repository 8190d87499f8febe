// Stand-in for Minecraft's ProfilerFiller: the profiler handed to reload listeners; nothing is timed here.
package net.minecraft.util.profiling;

/**
 * No methods here, unlike the game's profiler.
 */
public interface ProfilerFiller {}
