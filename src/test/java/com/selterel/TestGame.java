package com.selterel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.client.main.Game;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** The one stand-in game the tests share, driven through the console's verbs. */
public final class TestGame {
    private TestGame() {
    }

    private static Path config;

    public static synchronized Game game() {
        try {
            if (config == null) config = Files.createTempDirectory("tensura_classes-config");
            return Game.start(config);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs console lines and returns what they printed, line by line. */
    public static List<String> run(String... lines) {
        Game g = game();
        return capture(() -> {
            for (String line : lines) Main.run(g, line);
        });
    }

    /** Runs a call into the game and returns what it printed, line by line. */
    public static List<String> capture(Runnable call) {
        game();
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            call.run();
        } finally {
            System.setOut(out);
        }
        String text = buf.toString(StandardCharsets.UTF_8);
        out.print(text);
        return text.lines().toList();
    }

    /** A fresh start for the player: no class or skills, Tensura's first state, full health, an empty inventory. */
    public static void reset() {
        run("/rpgclass admin reset Dev");
        ServerPlayer p = game().player;
        SkillAPI.getSkillsFrom(p).getLearnedSkills().forEach(i -> SkillAPI.getSkillsFrom(p).forgetSkill(i.getSkill()));
        IExistence ex = TensuraStorages.getExistenceFrom(p);
        ex.setBaseMagicule(100);
        ex.setBaseAura(100);
        ex.setMagicule(100);
        ex.setAura(100);
        ex.setBossKills(0);
        ex.setName(null);
        ex.setAwakened(false);
        ex.setAlignment(Alignment.NEUTRAL);
        ex.consumed.clear();
        game().player.setHealth(game().player.getMaxHealth());
        for (int i = 0; i < game().player.getInventory().getContainerSize(); i++) game().player.getInventory().setItem(i, ItemStack.EMPTY);
    }
}
