/*
 * Raises each player's Mysticism max soul energy by a flat bonus computed from max EP, class
 * level, and effective Wisdom and Vitality. The weights are read from soul_energy.json at server
 * start. The bonus is reapplied on login, on respawn and once per 100 ticks, each time only if
 * scaling is enabled and Mysticism is loaded. When the bonus grows, the increase is also added to
 * current soul energy. The amount already granted is tracked in tc_prog, so each increase is
 * granted once.
 */
package com.selterel.progression.shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selterel.SelteRel;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.progression.rpg.Rpg;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Scales the player's max soul energy with EP, class level and RPG stats. */
@EventBusSubscriber(modid = "tensura_classes")
public final class SoulScaling {
    private SoulScaling() {}

    /**
     * Field names are the JSON keys, and keys missing from the file keep these defaults.
     */
    public static final class Rules {
        public boolean enabled = true;
        public double per_ep = 0.05;
        public double per_class_level = 2500;
        public double per_wisdom = 1000;
        public double per_vitality = 500;
        public boolean grow_current = true;
    }

    private static Rules rules = new Rules();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
        // The file is rewritten after loading, so a missing file is created with defaults and a
        // partial one gains its absent keys. If reading fails, the previous rules stay in force.
        Path path = FMLPaths.CONFIGDIR.get().resolve("tensura_classes").resolve("soul_energy.json");
        try {
            Rules loaded = Files.exists(path) ? GSON.fromJson(Files.readString(path), Rules.class) : null;
            rules = loaded == null ? new Rules() : loaded;
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(rules));
        } catch (Exception error) {
            SelteRel.LOGGER.warn("Could not read {}: {}", path, error.toString());
        }
    }

    /** Compute the absolute bonus from max EP, class level, wisdom and vitality. */
    public static double bonus(ServerPlayer player) {
        // Each input falls back to 0: EP if the Tensura call throws, level for classless players,
        // and the stats when the RPG System is absent. Example with defaults: 200000 EP, level 3,
        // Wisdom 10 and Vitality 4 give 10000 + 7500 + 10000 + 2000 = 29500.
        double ep = 0;
        try { ep = EnergyHelper.getMaxEP(player); } catch (Throwable ignored) {}
        PlayerClassData data = ClassLogic.data(player);
        int level = data.hasClass() ? data.level : 0;
        long wis = Rpg.loaded() ? Rpg.effective(player, "WISDOM") : 0;
        long vit = Rpg.loaded() ? Rpg.effective(player, "VITALITY") : 0;
        return Math.floor(ep * rules.per_ep + level * rules.per_class_level
                + wis * rules.per_wisdom + vit * rules.per_vitality);
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Fires once every 100 ticks of the player's own tick count, at offset 53 within each
        // cycle.
        if (sp.tickCount % 100 == 53 && rules.enabled && SoulShop.soulEnergyAvailable()) apply(sp);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp && rules.enabled && SoulShop.soulEnergyAvailable()) apply(sp);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp && rules.enabled && SoulShop.soulEnergyAvailable()) apply(sp);
    }

    static void apply(ServerPlayer player) {
        try {
            double target = bonus(player);
            // setMaxBonus keeps the modifier when it differs from target by less than 1, and
            // removes it when target is 0.
            MysticImpl.setMaxBonus(player, target);   // update the cap
            CompoundTag tag = player.getPersistentData().getCompound("tc_prog");
            // A missing key reads as 0, so the first apply adds the whole bonus to current energy.
            // add clamps the result to the new cap.
            double applied = tag.getDouble("soul_bonus_granted");
            // The bonus GREW past what we already added -> add the extra to the CURRENT amount.
            // Shrinks are left to the clamp + the cap, never a negative.
            if (rules.grow_current && target > applied) {
                // Example: granted 29500 and target 32000, so 2500 is added and 32000 stored. If
                // target later drops to 30000, nothing is added and 32000 stays recorded.
                MysticImpl.add(player, target - applied);
                tag.putDouble("soul_bonus_granted", target);
                // Written back because getCompound returns a detached new tag when the key is
                // absent.
                player.getPersistentData().put("tc_prog", tag);
            }
        } catch (Throwable ignored) {
            // Mysticism absent at runtime
        }
    }
}
