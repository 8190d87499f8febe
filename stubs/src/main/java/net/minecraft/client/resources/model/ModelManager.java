// Stand-in for Minecraft's ModelManager: the baked block/item models and atlases; nothing is baked here, it is only handed to renderers.
package net.minecraft.client.resources.model;

public class ModelManager {}
