// Stand-in for Minecraft's Biome: a biome, known by its registry key (see Level.getBiome).
package net.minecraft.world.level.biome;

public class Biome {}
