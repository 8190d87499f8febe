// Stand-in for Minecraft's PreparableReloadListener: reloads its data from a resource manager (the game calls it at server start / reload).
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /**
     * Minecraft's reload runs asynchronously and returns a CompletableFuture.
     */
    void reload(ResourceManager manager);
}
