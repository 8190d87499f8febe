// Stand-in for Minecraft's PlayerRenderer: a player renderer with a humanoid model.
package net.minecraft.client.renderer.entity.player;

import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, HumanoidModel<AbstractClientPlayer>> {
    /**
     * Unlike Minecraft's, takes no context or slim flag; model lacks head.
     */
    public PlayerRenderer() {
        super(new HumanoidModel<>(new ModelPart(Map.of("body", new ModelPart(Map.of()), "right_arm", new ModelPart(Map.of()),
                "left_arm", new ModelPart(Map.of()), "right_leg", new ModelPart(Map.of()), "left_leg", new ModelPart(Map.of())))));
    }
}
