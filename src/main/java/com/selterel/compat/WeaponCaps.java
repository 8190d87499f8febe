package com.selterel.compat;

import com.selterel.SelteRel;

import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/**
 * Gives Epic Fight movesets to modded weapons that don't already have one.
 *
 * Every unclaimed item is classified by its registry path and stats into a
 * weapon type, and the matching capability is put straight into Epic Fight's
 * provider map. {@link #check()} re-applies it when the provider has lost it.
 */
public final class WeaponCaps {

    private WeaponCaps() {
    }


    /** Ordered: first name-family match wins. */
    private static final Object[][] RULES = {
            // colossal and greataxe are resolved by type(), depending on er_animations
            {Pattern.compile("colossal|ultra_greatsword|zweihander|zweihaender"), "colossal"},
            {Pattern.compile("great_?sword|claymore|flamberge|buster|cleaver|executioner"
                            + "|great_?blade"),
                    "epicfight:greatsword"},
            {Pattern.compile("great_?axe|battle_?axe|war_?axe"), "greataxe"},
            {Pattern.compile("hammer|maul|warhammer|sledge"), "epicfight:greatsword"},
            {Pattern.compile("katana|uchigatana|odachi|nodachi"), "epicfight:uchigatana"},
            {Pattern.compile("tachi"), "epicfight:tachi"},
            {Pattern.compile("long_?sword|bastard|broad_?sword|estoc"), "epicfight:longsword"},
            {Pattern.compile("trident"), "epicfight:trident"},
            {Pattern.compile("spear|lance|bident|pike|halberd|glaive|naginata|partisan"
                            + "|javelin|polearm|guandao|ranseur"),
                    "epicfight:spear"},
            {Pattern.compile("scythe|sickle|reaper"), "epicfight:longsword"},
            {Pattern.compile("dagger|knife|kunai|dirk|stiletto|tanto|shiv|(^|_)sai($|_)|kukri"),
                    "epicfight:dagger"},
            {Pattern.compile("gauntlet|knuckle|(^|_)fist|claws?($|_)|cestus|tekko"), "epicfight:fist"},
            {Pattern.compile("mace|club|morning_?star|flail|cudgel|truncheon"), "epicfight:axe"},
            {Pattern.compile("hatchet|tomahawk|(^|_)axe($|_)"), "epicfight:axe"},
            {Pattern.compile("rapier|sabre|saber|cutlass|scimitar|falchion|machete|katar"
                            + "|sword|blade|edge|fang"),
                    "epicfight:sword"},
    };

    /**
     * Never classify: items whose NAMES carry weapon words
     * ("zombie_pattern_dies", "iron_axe_handle", "long_sword_part") but aren't
     * weapons. Name-only — swords like "long_sword" are deliberately not listed.
     */
    private static final Pattern NOT_WEAPON = Pattern.compile(
            "spawn_egg|template|pattern|ingot|nugget|fragment|shard"
                    + "|handle|hilt|_part|mold|mould|upgrade|smithing|banner|sheath|scabbard"
                    + "|staff|wand|(^|_)rod($|_)|scepter|sceptre|tome|book|scroll"
                    // tools
                    + "|pickaxe|shovel|(^|_)hoe($|_)|paxel"
                    // armour and ranged weapons; ProjectileWeaponItem is also excluded by class
                    + "|armor|helmet|chestplate|leggings|boots|shield"
                    + "|bow($|_)|crossbow|gun|rifle|pistol|musket|cannon");

    /**
     * First item this class gave a capability to. check() uses it as a probe: if the provider no
     * longer holds a capability for it, the map is taken to have been reset. Set once and never
     * replaced.
     */
    private static Item sentinel;
    /**
     * Number of apply() runs. Zero means never applied, which check() treats as needing a run.
     */
    private static int applied;


    /** Resolves colossal and greataxe to er_animations types when that mod is loaded, else to the greatsword. */
    private static String type(String kind) {
        if (kind.equals("colossal")) return ModList.get().isLoaded("er_animations")
                ? "er_animations:colossal_greatsword" : "epicfight:greatsword";
        if (kind.equals("greataxe")) return ModList.get().isLoaded("er_animations")
                ? "er_animations:greataxe" : "epicfight:greatsword";
        return kind;
    }

    /** True if the item's attribute modifiers add at least 2 attack damage. */
    private static boolean hitsHard(Item item) {
        try {
            // Only the modifier's own amount is tested, not the item's total damage. A single
            // modifier of 1.5 fails even if others add more. Any failure while reading counts as
            // not hitting hard.
            var mods = item.components().get(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS);
            if (mods == null) return false;
            for (var e : mods.modifiers())
                if (e.attribute().is(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE)
                        && e.modifier().amount() >= 2.0) return true;
        } catch (Throwable ignored) {}
        return false;
    }

    /** The Epic Fight type for this item, or null (no moveset). */
    static String classify(Item item, String path) {
        // Class checks run before any name test, so an armour, shield or ranged item is rejected
        // whatever its path says.
        if (item instanceof ArmorItem || item instanceof net.minecraft.world.item.ShieldItem
                || item instanceof net.minecraft.world.item.ProjectileWeaponItem) return null;
        // digging tools other than axes are not weapons
        if (item instanceof net.minecraft.world.item.DiggerItem
                && !(item instanceof net.minecraft.world.item.AxeItem)) return null;
        String p = path.toLowerCase(java.util.Locale.ROOT);
        // NOT_WEAPON runs before RULES, so "iron_axe_handle" is rejected even though the axe rule
        // would match it.
        if (NOT_WEAPON.matcher(p).find()) return null;
        // Items of these classes skip the attack-damage test. TieredItem also covers DiggerItem,
        // but non-axe diggers have already returned null.
        boolean weaponClass = item instanceof net.minecraft.world.item.SwordItem
                || item instanceof net.minecraft.world.item.TridentItem
                || item instanceof net.minecraft.world.item.AxeItem
                || item instanceof net.minecraft.world.item.TieredItem;
        // items outside the weapon classes need a real attack-damage modifier
        boolean hits = weaponClass || hitsHard(item);
        if (!hits) return null;
        // find() matches substrings and the first hit wins, so order matters. "great_sword"
        // reaches the greatsword rule before the generic "sword" rule at the end.
        for (Object[] r : RULES) if (((Pattern) r[0]).matcher(p).find()) return type((String) r[1]);
        // An axe whose path matches no rule word gets no moseset.
        if (item instanceof net.minecraft.world.item.AxeItem) return null; // unknown axe words stay vanilla
        // No rule matched. A SwordItem, or another item with a modifier of at least 2 attack
        // damage, falls back to the plain sword. Trident and tiered items that match neither get
        // nothing.
        return (item instanceof net.minecraft.world.item.SwordItem || hitsHard(item)) ? "epicfight:sword" : null;
    }


    /**
     * Installs movesets onto unclaimed weapons. Returns the number classified.
     */
    public static synchronized int apply() {
        net.minecraft.resources.ResourceLocation key;
        var provider = EpicFightCapabilities.ITEM_CAPABILITY_PROVIDER;
        int n = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            key = BuiltInRegistries.ITEM.getKey(item);
            if (key.getNamespace().equals("minecraft")) continue; // vanilla items are skipped
            // Items that already have a capability are left as they are. This also means a
            // repeated apply() only fills in what is missing.
            if (provider.get(item) != null) continue;             // already has a capability
            String type = classify(item, key.getPath());
            if (type == null) continue;
            try {
                // A tag holding only "type" is passed through Epic Fight's own weapon
                // deserializer, so every other setting comes from that type's defaults.
                var tag = new net.minecraft.nbt.CompoundTag();
                tag.putString("type", type);
                var cap = yesman.epicfight.api.data.reloader.ItemCapabilityReloadListener
                        .deserializeWeapon(item, tag);
                // A null capability is neither installed nor counted.
                if (cap == null) continue;
                provider.put(item, cap);
                if (sentinel == null) sentinel = item;
                n++;
            } catch (Throwable t) {
                SelteRel.LOGGER.debug("No moveset for {}", key, t);
            }
        }
        // Counted even when nothing was classified. In that case the sentinel stays null, and
        // check() will not run apply() again.
        applied++;
        if (n > 0) SelteRel.LOGGER.info("Gave Epic Fight movesets to {} weapons", n);
        return n;
    }

    /** Re-applies if never applied yet or the provider has lost the sentinel's capability. */
    public static void check() {
        // Returns once applied, unless a sentinel exists and its capability is gone.
        if (applied != 0 && (sentinel == null
                || EpicFightCapabilities.ITEM_CAPABILITY_PROVIDER.get(sentinel) != null)) return;
        apply();
    }

    /** Runs {@link #check()} every 100 server ticks. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Tick counts divisible by 100, such as 0, 100 and 200, trigger the check.
        if (event.getServer().getTickCount() % 100 == 0) check();
    }


    /* ---- pose-matched spell-cast animations ---- */

    /**
     * When the bearer casts WITH their melee weapon (Iron's SWORD cast source),
     * play a combat technique matching the weapon. The weapon class decides the
     * pose; the school picks a variant when one fits. Skipped outside Epic Fight
     * mode and when unarmed.
     */
    @SubscribeEvent
    public static void onSpellCast(io.redspace.ironsspellbooks.api.events.SpellOnCastEvent e) {
        if (e.getCastSource() != io.redspace.ironsspellbooks.api.spells.CastSource.SWORD) return;
        // Only server-side players. The animation is started here and synchronized from the
        // server.
        if (!(e.getEntity() instanceof net.minecraft.server.level.ServerPlayer player)) return;
        yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch<?> patch =
                EpicFightCapabilities.getPlayerPatch(player);
        if (patch == null || !patch.isEpicFightMode()) return;
        var held = EpicFightCapabilities.getItemStackCapability(player.getMainHandItem());
        if (held == null || held.isEmpty()) return;
        // Lowercased so it lines up with the case labels in techniqueFor, for example
        // "greatsword".
        String cat = held.getWeaponCategory().toString().toLowerCase(java.util.Locale.ROOT);
        // With no school the value is "", which takes the default branch of each pose.
        String school = e.getSchoolType() == null ? "" : e.getSchoolType().getId().getPath();
        String key = techniqueFor(cat, school);
        if (key == null) return;
        try {
            // An unknown key or a failure while playing is ignored, and the cast goes ahead
            // without an animation.
            var acc = yesman.epicfight.api.animation.AnimationManager.byKey(key);
            if (acc != null) patch.playAnimationSynchronized(acc, 0f);
        } catch (Throwable ignored) {}
    }

    /** Weapon pose + school -> the combat technique to play, or null for none. */
    static String techniqueFor(String cat, String school) {
        // For example, a spear gives heartpiercer by default, wrathful_lighting for lightning, and
        // tsunami for ice or water. Categories not listed play nothing.
        return switch (cat) {
            case "spear" -> school.equals("lightning") ? "epicfight:biped/skill/wrathful_lighting"
                    : (school.equals("ice") || school.equals("water"))
                    ? "epicfight:biped/skill/tsunami" : "epicfight:biped/skill/heartpiercer";
            case "trident" -> school.equals("lightning") ? "epicfight:biped/skill/wrathful_lighting"
                    : "epicfight:biped/skill/tsunami";
            case "greatsword" -> "epicfight:biped/skill/greatsword_slam";
            case "longsword" -> "epicfight:biped/skill/sharp_stab";
            case "tachi" -> "epicfight:biped/skill/rushing_tempo1";
            case "uchigatana" -> "epicfight:biped/skill/battojutsu";
            case "dagger" -> "epicfight:biped/skill/eviscerate_first";
            case "axe" -> "epicfight:biped/skill/the_guillotine";
            case "fist" -> "epicfight:biped/skill/relentless_combo";
            case "sword" -> (school.equals("fire") || school.equals("blood"))
                    ? "epicfight:biped/skill/sweeping_edge" : "epicfight:biped/skill/dancing_edge";
            default -> null;
        };
    }
}
