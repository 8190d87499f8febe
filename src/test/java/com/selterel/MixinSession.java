package com.selterel;

import net.minecraft.client.main.MixinBoot;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Applies the mod's mixins before any test class loads a target, as the game does at start. */
public class MixinSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        // Runs once when the launcher session opens, before discovery loads any test class.
        MixinBoot.apply();
    }
}
