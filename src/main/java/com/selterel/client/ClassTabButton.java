package com.selterel.client;

import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * "Class Tree" menu tab. {@code ClientEvents} swaps it in for a native 21x24 tab
 * of Tensura's {@code SimpleScreen}s; clicking it opens the class tree screen.
 */
public class ClassTabButton extends SimpleButton {
    /**
     * Tab icon texture, drawn over the plate at 16x16.
     */
    public static final ResourceLocation ICON =
            ResourceLocation.fromNamespaceAndPath("tensura_classes", "textures/gui/class_tab_icon.png");

    public ClassTabButton(int x, int y) {
        super(x, y, 21, 24, ScreenHelper.RIGHT_TAB, null, Component.translatable("tensura_classes.menu.tab"),
                button -> {
                    ScreenHelper.clicked();
                    ScreenHelper.openScreen(new ClassTreeScreen());
                });
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderWidget(graphics, mouseX, mouseY, partialTick); // Tensura renders the tab plate
        graphics.pose().pushPose();
        // Raise the icon 50 units in z so it draws over the tab plate rendered by super.
        graphics.pose().translate(0F, 0F, 50F);
        // Inset 3,4 centers the 16x16 icon in the 21x24 plate: (24-16)/2 = 4 and (21-16)/2 = 2.5,
        // rounded up to 3.
        graphics.blit(ICON, getX() + 3, getY() + 4, 0, 0, 16, 16, 16, 16);
        graphics.pose().popPose();
    }
}
