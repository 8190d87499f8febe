package com.selterel.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.selterel.compat.Compat;
import com.selterel.compat.WeaponCaps;

import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public final class ClientEvents {
    private ClientEvents() {}

    public static final KeyMapping OPEN_TREE = new KeyMapping(
            "key.tensura_classes.open", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, InputConstants.KEY_J, "key.categories.tensura_classes");

    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_TREE);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // On remote servers, re-run the Epic Fight weapon check every 100 game ticks.
        if (Compat.epicFight() && mc.level != null && !mc.hasSingleplayerServer() && mc.level.getGameTime() % 100 == 0) {
            // Any failure of the optional Epic Fight check is swallowed so it can never break the
            // client tick.
            try { WeaponCaps.check(); } catch (Throwable ignored) {}
        }
        // Open the tree only in-game and when no other screen is open
        while (OPEN_TREE.consumeClick()) {
            // The loop drains every queued press, so presses made while a screen is open do not
            // carry over to a later tick.
            if (mc.player != null && mc.screen == null) mc.setScreen(new ClassTreeScreen());
        }
    }

    // Cached reflective handles to SimpleScreen's static guiLeft/guiTop fields.
    private static Field GUI_LEFT, GUI_TOP;

    private static int staticInt(String name, int fallback) {
        try {
            // Only "guiLeft" selects the guiLeft cache; any other name uses guiTop.
            Field f = name.equals("guiLeft") ? GUI_LEFT : GUI_TOP;
            if (f == null) { f = SimpleScreen.class.getDeclaredField(name); f.setAccessible(true);
                if (name.equals("guiLeft")) GUI_LEFT = f; else GUI_TOP = f; }
            // The fields are static, hence the null receiver; any reflection failure returns the
            // fallback.
            return f.getInt(null);
        } catch (Throwable t) { return fallback; }
    }

    /**
     * Replaces the native 21x24 tab at (guiLeft + 233, guiTop + 56) of every Tensura SimpleScreen
     * (except the class tree screen itself) with the Class Tree tab at the same position.
     * If no such tab is found, the screen is left unchanged.
     */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof SimpleScreen)) return;
        if (event.getScreen() instanceof ClassTreeScreen) return; // leave our own screen alone
        List<SimpleButton> tabs = new ArrayList<>();
        for (GuiEventListener l : event.getListenersList()) {
            // Our own tab is excluded so it is never taken for the native one.
            if (l instanceof SimpleButton b && !(b instanceof ClassTabButton)
                    && b.getWidth() == 21 && b.getHeight() == 24) tabs.add(b);
        }
        if (tabs.isEmpty()) return;
        // Target tab sits at guiLeft + 233 and guiTop + 30 + 26. If guiLeft can't be read, the first tab's
        // column is used; if guiTop can't be read, the row isn't checked.
        int guiLeft = staticInt("guiLeft", tabs.get(0).getX() - 233);
        // MIN_VALUE marks an unread guiTop.
        int guiTop  = staticInt("guiTop", Integer.MIN_VALUE);
        int targetX = guiLeft + 233;
        // -1 turns off the row check in the loop below.
        int targetY = guiTop == Integer.MIN_VALUE ? -1 : guiTop + 30 + 26;
        SimpleButton status = null;
        // The first tab in listener order that matches wins.
        for (SimpleButton b : tabs) if (b.getX() == targetX && (targetY < 0 || b.getY() == targetY)) { status = b; break; }
        if (status == null) return; // no matching tab: add nothing
        event.removeListener(status);                // remove exactly the native listener we matched
        event.addListener(new ClassTabButton(status.getX(), status.getY()));
    }
}
