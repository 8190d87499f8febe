/*
 * Holds the skill_shop.json rules and turns them into a price, an affordability check, a payment
 * and display text. The currency picks one of three paths. The first is Mysticism soul energy,
 * used only when that mod is loaded. The second is Tensura soul points. Otherwise the player's
 * base max magicules are lowered. cost, shortfall, pay and describe each branch on that same
 * choice, so they agree on the unit. The built-in defaults apply until load replaces them, and
 * load migrates older config versions as it reads.
 */
package com.selterel.progression.shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selterel.SelteRel;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

/** Tiered soul shop: cost selection, payment, and plain-number formatting. */
public final class SoulShop {
    private SoulShop() {}

    /**
     * Field names are the JSON keys. version drives the one-way migrations in load.
     */
    public static final class Rules {
        public int version = 0;
        public boolean native_skill_acquisition = true;
        public List<String> soul_priced_categories = List.of("UNIQUE", "ULTIMATE");
        public String currency = "soul_energy";
        public double cost_multiplier = 1.0;
        public double fallback_unique_cost = 25000;
        public double fallback_ultimate_cost = 250000;
        public double min_max_magicules_left = 1000;
        public int soul_points_unique = 1000;
        public int soul_points_ultimate = 10000;
        public int sp_unique = 25;
        public int sp_ultimate = 60;
    }

    private static Rules rules = new Rules();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Lazily cached mod-loaded checks, null until first queried. mysticism is consulted only under
     * the soul_energy currency, while mysticismInstalled is checked regardless of currency.
     */
    private static Boolean mysticism;
    private static Boolean mysticismInstalled;

    public static Rules rules() {
        return rules;
    }

    public static void load() {
        Path path = FMLPaths.CONFIGDIR.get().resolve("tensura_classes").resolve("skill_shop.json");
        try {
            Rules loaded = Files.exists(path) ? GSON.fromJson(Files.readString(path), Rules.class) : null;
            // A missing or null-parsing file starts at version 0 and passes through both
            // migrations. It is written out with currency soul_energy, cost_multiplier 3.0 and
            // version 3.
            if (loaded == null) loaded = new Rules();
            // Upgrade a pre-soul-energy config to the release default, then stamp it current.
            if (loaded.version < 2) {
                loaded.currency = "soul_energy";
                loaded.version = 2;
            }
            // Migrate a v2 config: the cost multiplier is raised to at least 3x, and the SP fields
            // get their defaults (25/60) if unset.
            if (loaded.version < 3) {
                // Example: a v2 file with cost_multiplier 1.5 and sp_unique 0 becomes 3.0 and 25.
                // A multiplier of 4 stays 4.
                loaded.cost_multiplier = Math.max(loaded.cost_multiplier, 3.0);
                if (loaded.sp_unique <= 0) loaded.sp_unique = 25;
                if (loaded.sp_ultimate <= 0) loaded.sp_ultimate = 60;
                loaded.version = 3;
            }
            rules = loaded;
            // Write back (creates the defaults file on first run); a read-only config dir isn't fatal.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(rules));
        } catch (Exception error) {
            SelteRel.LOGGER.warn("Could not read {}: {}", path, error.toString());
        }
    }

    public static boolean soulPriced(String category) {
        // Matching ignores case, and a null category is never soul-priced.
        return category != null && rules.soul_priced_categories.stream().anyMatch(c -> c.equalsIgnoreCase(category));
    }

    static boolean points() {
        return "soul_points".equalsIgnoreCase(rules.currency);
    }

    /**
     * Needs both the soul_energy currency and the loaded mod. If the currency is set but the mod
     * is absent, cost, shortfall and pay fall through to the max-magicule path.
     */
    static boolean soulEnergy() {
        if (!"soul_energy".equalsIgnoreCase(rules.currency)) return false;
        if (mysticism == null) mysticism = ModList.get().isLoaded("mysticism");
        return mysticism;
    }

    /** True when the Mysticism soul-energy bridge is installed (regardless of the active currency). */
    public static boolean soulEnergyAvailable() {
        if (mysticismInstalled == null) mysticismInstalled = ModList.get().isLoaded("mysticism");
        return mysticismInstalled;
    }

    /** Current soul energy, or -1 when not in soul-energy mode / the bridge is unavailable. */
    public static double soulEnergyNow(ServerPlayer player) {
        // -1 doubles as the not-in-mode signal that buyWithSoul detects through before >= 0.
        if (!soulEnergy()) return -1;
        try {
            return MysticImpl.get(player);
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Soul-points mode returns the fixed per-tier price and skips cost_multiplier. Otherwise the
     * skill's acquiring magicule cost is scaled and the multiplier is applied, rounding up.
     * Example: base 20000 with MP_SKILL_COST 150 gives 30000, and times 3 gives 90000.
     */
    public static double cost(ServerPlayer player, ManasSkill skill, String category) {
        boolean ultimate = "ULTIMATE".equalsIgnoreCase(category);
        if (points()) return ultimate ? rules.soul_points_ultimate : rules.soul_points_unique;
        double base = 0;
        if (skill instanceof TensuraSkill tensura) {
            try {
                base = tensura.getAcquiringMagiculeCost(skill.createDefaultInstance());
            } catch (Throwable ignored) {}
            // Soul energy uses Mysticism's cost multiplier; otherwise the world MP_SKILL_COST percentage.
            if (soulEnergy()) {
                try {
                    base *= MysticImpl.multiplier();
                } catch (Throwable ignored) {}
            } else {
                try {
                    base = base * player.level().getGameRules().getInt(TensuraGameRules.MP_SKILL_COST) / 100.0;
                } catch (Throwable ignored) {}
            }
        }
        // The negated comparison also catches NaN, as well as zero, negative values and skills
        // that are not TensuraSkill.
        if (!(base > 0)) base = ultimate ? rules.fallback_ultimate_cost : rules.fallback_unique_cost;
        return Math.ceil(base * rules.cost_multiplier);
    }

    public static String shortfall(ServerPlayer player, double cost) {
        // Creative players always get an empty string, meaning affordable.
        if (player.isCreative()) return "";
        if (soulEnergy()) {
            double have = soulEnergyNow(player);
            return have >= cost ? ""
                    : "Not enough Soul Energy: needs " + fmt(cost) + ", you have " + fmt(Math.max(0, have)) + ".";
        }
        if (points()) {
            int have = TensuraStorages.getExistenceFrom(player).getSoulPoints();
            return have >= cost ? ""
                    : "Not enough Soul Points: needs " + fmt(cost) + ", you have " + fmt(have) + ".";
        }
        // The player must keep min_max_magicules_left of base max magicules. With a base of 30000
        // and a reserve of 1000, at most 29000 can be spent.
        AttributeInstance m = player.getAttribute(TensuraAttributes.MAX_MAGICULE);
        double spare = (m == null ? 0 : m.getBaseValue()) - rules.min_max_magicules_left;
        return spare >= cost ? ""
                : "Not enough soul energy: needs " + fmt(cost) + " max magicules, you can spare " + fmt(Math.max(0, spare)) + ".";
    }

    public static void pay(ServerPlayer player, double cost) {
        // A zero or negative cost, as when learning already consumed the price, charges nothing.
        if (player.isCreative() || cost <= 0) return;
        if (soulEnergy()) {
            try {
                // Exceptions from the bridge are ignored, and existence data is not touched in
                // this mode.
                MysticImpl.reduce(player, cost);
            } catch (Throwable ignored) {}
            return;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (points()) {
            // Soul points floor at 0, and the cast drops any fraction.
            existence.setSoulPoints((int) Math.max(0, existence.getSoulPoints() - cost));
        } else {
            AttributeInstance m = player.getAttribute(TensuraAttributes.MAX_MAGICULE);
            if (m == null) return;
            // Lowering the cap can leave current magicules above it, so they are clamped to the
            // full attribute value, base plus modifiers.
            m.setBaseValue(m.getBaseValue() - cost);
            existence.setMagicule(Math.min(existence.getMagicule(), m.getValue()));
        }
        existence.markDirty();
    }

    public static int spCost(String category) {
        return "ULTIMATE".equalsIgnoreCase(category) ? rules.sp_ultimate : rules.sp_unique;
    }

    public static String describe(double cost) {
        if (soulEnergy()) return fmt(cost) + " Soul Energy";
        return points() ? fmt(cost) + " Soul Points" : fmt(cost) + " max magicules";
    }

    /**
     * Example: 1234567 shows as 1.23M, 25000 as 25.0k, and 9500 as 9,500. Below 10000 the long
     * cast drops any fraction.
     */
    static String fmt(double value) {
        if (value >= 1_000_000) return String.format(Locale.ROOT, "%.2fM", value / 1_000_000.0);
        if (value >= 10_000) return String.format(Locale.ROOT, "%.1fk", value / 1_000.0);
        return String.format(Locale.ROOT, "%,d", (long) value);
    }
}
