// Stand-in for Tensura's ScreenHelper: the tab texture, the click sound and opening Tensura's menu pages or a screen.
package io.github.manasmods.tensura.util.client;

import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

public final class ScreenHelper {
    public static final ResourceLocation RIGHT_TAB = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/right_tab.png");

    private ScreenHelper() {}

    public static void clicked() { Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F)); }

    public static void openScreen(int page) { openScreen(new SimpleScreen(page)); }

    public static <T extends Screen> void openScreen(T screen) { Minecraft.getInstance().setScreen(screen); }
}
