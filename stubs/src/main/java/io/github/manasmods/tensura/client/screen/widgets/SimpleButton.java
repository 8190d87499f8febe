// Stand-in for Tensura's SimpleButton: a button drawn from a texture, with optional text.
package io.github.manasmods.tensura.client.screen.widgets;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class SimpleButton extends Button {
    private final ResourceLocation texture;

    public SimpleButton(int x, int y, int width, int height, ResourceLocation texture, Component text, Component tooltip, Button.OnPress onPress) {
        super(x, y, width, height, text, onPress, DEFAULT_NARRATION);
        this.texture = texture;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(texture, getX(), getY(), 0, 0, width, height, width, height);
        super.renderWidget(graphics, mouseX, mouseY, partialTick);
    }
}
