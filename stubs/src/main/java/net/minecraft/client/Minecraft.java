// Stand-in for Minecraft's client: the local player, client level, open screen, font, window, key options.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MinecraftServer singleplayerServer;
    public final Font font = new Font();
    public final Options options = new Options();
    private final Window window = new Window();
    private final ClientPacketListener connection = new ClientPacketListener();
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ResourceManager resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES);

    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * A null screen simply closes the open one here; Minecraft instead opens the title screen when
     * there is no level, or the death screen when the player is dead.
     */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public boolean hasSingleplayerServer() { return singleplayerServer != null; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    public ClientPacketListener getConnection() { return player == null ? null : connection; }

    public SoundManager getSoundManager() { return soundManager; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    // The client's assets: assets/<namespace>/<path> on the class path.
    public ResourceManager getResourceManager() { return resourceManager; }
}
