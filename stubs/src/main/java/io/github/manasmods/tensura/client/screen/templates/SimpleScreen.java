// Stand-in for Tensura's SimpleScreen: a menu page (233 wide) with a column of 21x24 page tabs at guiLeft + 233, guiTop + 30 + 26*i.
package io.github.manasmods.tensura.client.screen.templates;

import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.util.client.ScreenHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SimpleScreen extends Screen {
    private static final int PAGES = 5, IMAGE_WIDTH = 233, IMAGE_HEIGHT = 170;
    private static int guiLeft, guiTop;

    public SimpleScreen(int page) { super(Component.literal("Tensura menu, page " + page)); }

    @Override
    protected void init() {
        guiLeft = (width - IMAGE_WIDTH) / 2;
        guiTop = (height - IMAGE_HEIGHT) / 2;
        for (int i = 0; i < PAGES; i++) {
            int page = i;
            addRenderableWidget(new SimpleButton(guiLeft + IMAGE_WIDTH, guiTop + 30 + 26 * i, 21, 24, ScreenHelper.RIGHT_TAB, null,
                    Component.literal("Page " + i), b -> { ScreenHelper.clicked(); ScreenHelper.openScreen(page); }));
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, title, guiLeft + 8, guiTop + 6, 0xFFFFFF, false);
    }
}
