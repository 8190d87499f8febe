// Stand-in for Epic Fight's RenderEngine: Epic Fight has a patched renderer for players.
package yesman.epicfight.client.events.engine;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;

public class RenderEngine {
    private static final RenderEngine INSTANCE = new RenderEngine();
    private final PatchedLivingEntityRenderer playerRenderer = new PatchedLivingEntityRenderer();

    public static RenderEngine getInstance() { return INSTANCE; }

    /**
     * Only players here; Epic Fight also has patched renderers for many mobs.
     */
    public boolean hasRendererFor(Entity entity) { return entity instanceof Player; }

    public PatchedLivingEntityRenderer getEntityRenderer(Entity entity) { return hasRendererFor(entity) ? playerRenderer : null; }
}
