// Stand-in for Minecraft's client entry point: starts the stand-in game (see Game) and reads console lines until end of input or quit.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

import io.github.manasmods.tensura.storage.Alignment;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import net.minecraft.world.phys.Vec3;

public class Main {
    /**
     * Minecraft's own entry point parses launch options and opens the game window; this one reads
     * only "--without <value>" into the game.without system property, then drives the game from
     * console lines until end of input or a line reading quit.
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 1 && args[0].equals("--without")) System.setProperty("game.without", args[1]);
        Game game = Game.start(Path.of("config"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            try {
                run(game, line);
            } catch (Exception e) {
                System.out.println("[error] " + e);
            }
        }
        game.stop();
        System.exit(0);
    }

    /** One console line: a thin call into the game. */
    public static void run(Game g, String line) {
        if (line.startsWith("/")) {
            g.command(line);
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "tick" -> g.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "summon" -> g.summon(a[1], a.length > 4 && !a[2].equals("age") ? new Vec3(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])) : null,
                    a[a.length - 2].equals("age") ? Integer.parseInt(a[a.length - 1]) : -1);
            case "attack" -> g.attack(g.entity(a[1]));
            case "kill" -> g.kill(g.entity(a[1]));
            case "hurt" -> g.hurt(Float.parseFloat(a[1]), a.length > 2 ? g.entity(a[2]) : null);
            case "give" -> g.give(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "hold" -> g.hold(a[1]);
            case "use" -> g.use();
            case "swap" -> g.swap();
            case "interact" -> g.interact(g.entity(a[1]));
            case "login" -> g.login(a[1]);
            case "as" -> g.as(a[1], line.substring(line.indexOf(a[2], 3 + a[1].length())));
            case "fly" -> g.fly();
            case "name" -> g.name(a[1]);
            case "awaken" -> g.awaken();
            case "alignment" -> g.alignment(Alignment.valueOf(a[1].toUpperCase()));
            case "effect" -> g.effect(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 30);
            case "skill" -> g.skill(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0);
            case "learn" -> g.learn(a[1]);
            case "cast" -> g.cast(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1,
                    a.length > 3 ? CastSource.valueOf(a[3].toUpperCase()) : CastSource.SPELLBOOK);
            case "key" -> g.key(a[1]);
            case "click" -> g.click(Integer.parseInt(a[1]), Integer.parseInt(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0);
            case "drag" -> g.drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
            case "scroll" -> g.scroll(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Double.parseDouble(a[3]));
            case "screen" -> g.screen(a.length > 1 ? a[1] : null);
            case "close" -> g.mc.setScreen(null);
            case "travel" -> g.travel(a[1]);
            case "tp" -> g.tp(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "render" -> g.render(g.entity(a[1]));
            case "reload" -> g.reload();
            case "shop" -> g.shop(a.length > 1 ? a[1] : null);
            case "buy" -> g.buy(a[1]);
            case "learning" -> g.learning(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 100);
            case "particles" -> g.particles();
            case "restart" -> g.restart();
            case "op" -> g.op(Integer.parseInt(a[1]));
            case "race" -> g.race(a[1]);
            case "evolutions" -> g.evolutions();
            case "ep" -> g.ep(Double.parseDouble(a[1]));
            case "stat" -> g.stat(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "statreset" -> g.statReset();
            case "status" -> g.status();
            case "inspect" -> g.inspect(a.length > 1 ? g.entity(a[1]) : g.player);
            default -> System.out.println("Unknown verb " + a[0]);
        }
    }
}
