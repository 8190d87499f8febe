package com.selterel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Game;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.player.Player;

/** The one stand-in game the tests share, driven through the console's verbs. */
public final class TestGame {
    private TestGame() {
    }

    /**
     * Created once per JVM. Every test and every restart reuse this directory.
     */
    private static Path config;

    /**
     * Synchronized so that concurrent first calls create a single config directory.
     */
    public static synchronized Game game() {
        try {
            if (config == null) {
                config = Files.createTempDirectory("tensura_classes-config");
                // a JVM started with its own progression.json (the XP tests: EP-driven class levels off); the mod completes it at server start
                String progression = System.getProperty("game.progression");
                // The file is written before the first start so the mod finds it and completes it.
                // Without the property the mod writes its own default.
                if (progression != null) Files.writeString(Files.createDirectories(config.resolve("tensura_classes")).resolve("progression.json"), progression);
            }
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
        // The game is started before System.out is swapped, so startup output is not counted as
        // this call's lines.
        game();
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // UTF-8 here must match the decoding below, or non-ASCII text such as "jinchūriki" would
        // not compare equal.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            call.run();
        } finally {
            // System.out is restored even when the call throws. In that case the captured text is
            // neither echoed nor returned.
            System.setOut(out);
        }
        String text = buf.toString(StandardCharsets.UTF_8);
        // The captured text is echoed so the test log still shows it.
        out.print(text);
        return text.lines().toList();
    }

    /** Changes a value in the mod's config file and reloads it, as NeoForge does when the file changes. */
    public static void config(String key, Object value) {
        try {
            Path file = game().configDir.resolve("tensura_classes-common.toml");
            // Multiline mode anchors each line. "xpMultiplier = 1.0" becomes "xpMultiplier = 3.0".
            // A key absent from the file changes nothing, and the key is read as a regex.
            Files.writeString(file, Files.readString(file).replaceAll("(?m)^" + key + " = .*$", key + " = " + value));
            game().loadConfigs();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fresh start: no screen, no mobs, and a new player Dev (no class, skills, effects or items; Tensura's first state). */
    public static void reset() {
        game().mc.setScreen(null);
        // Players are kept; every other entity in the overworld is removed.
        game().server.overworld().entities.removeIf(e -> !(e instanceof Player));
        game().join();
    }
}
