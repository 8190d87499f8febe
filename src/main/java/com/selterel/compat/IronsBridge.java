package com.selterel.compat;

import com.selterel.affinity.Affinity;
import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.logic.ClientAccess;

import io.github.manasmods.tensura.util.EnergyHelper;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * Bridge between Tensura Classes and Iron's Spells 'n Spellbooks.
 *
 * <ul>
 *   <li><b>Access</b> – the class's spellcasting profile ({@code full}/
 *       {@code pact}/{@code half}/{@code third}) sets the highest spell rarity
 *       the player can reach, and how many spells they may learn.</li>
 *   <li><b>Elements</b> – Iron's schools are mapped to Tensura elements via
 *       {@link Affinity#ofSchool}; spells of a school whose element the player
 *       is not allowed cannot be learned or cast.</li>
 *   <li><b>Learning</b> – learning stores the spell id and hands over an
 *       Iron's scroll of the spell.</li>
 * </ul>
 */
public final class IronsBridge {
    private IronsBridge() {}

    private static final String[] RARITY_NAMES =
            {"common", "uncommon", "rare", "epic", "legendary"};

    /** Highest spell rarity unlocked by a spellcasting profile at a level. */
    public static int maxRarity(String type, int level) {
        return switch (type) {
            // Rarity rises one step every 4 levels and is capped at legendary (4). Level 1 gives
            // 0, level 9 gives 2, level 17 and up gives 4. Level 0 also gives 0, because Java
            // division truncates -1/4 to 0.
            case "full", "pact" -> Math.min(4, (level - 1) / 4);
            // Rises one step every 5 levels and is capped at epic (3). Level 16 reaches 3.
            case "half" -> Math.min(3, (level - 1) / 5);
            // Nothing below level 3, then one step every 6 levels, capped at rare (2). Levels 3, 9
            // and 15 give 0, 1 and 2.
            case "third" -> level < 3 ? -1 : Math.min(2, (level - 3) / 6);
            // -1 means status() rejects every spell with rarity RARITY.
            default -> -1;
        };
    }

    /** Maximum spells a profile allows at a level (plus the spell-slot perk). */
    public static int spellsKnown(String type, int level, double bonus) {
        int base = switch (type) {
            case "full" -> 2 + level;
            // Integer division: level 10 gives 2 + 7 = 9.
            case "pact" -> 2 + level * 3 / 4;
            case "half" -> 1 + level / 2;
            // Level 3 gives 1 and level 9 gives 3.
            case "third" -> level < 3 ? 0 : 1 + (level - 3) / 3;
            default -> 0;
        };
        // The perk is truncated toward zero, so a bonus of 1.9 adds 1.
        return base + (int) bonus;
    }

    /** Scroll tier from the caster's level and profile. */
    public static int tierFor(AbstractSpell spell, String type, int level) {
        double f = switch (type) {
            case "full", "pact" -> 1.0;
            case "half" -> 0.75;
            case "third" -> 0.5;
            default -> 0.0;
        };
        // Keeps a spell reporting max level 0 from forcing the tier to 0.
        int max = Math.max(1, spell.getMaxLevel());
        // Tier scales linearly up to the spell's max at MAX_LEVEL. At half of MAX_LEVEL a full
        // caster gets ceil(10 * 0.5) = 5 for a max-10 spell.
        int tier = (int) Math.ceil(max * f * level / PlayerClassData.MAX_LEVEL);
        // The minimum level is applied last, so it wins even over max. An unknown profile (f = 0)
        // still yields at least 1.
        return Math.max(spell.getMinLevel(), Math.min(max, Math.max(1, tier)));
    }

    public static String schoolId(AbstractSpell spell) {
        SchoolType type = spell.getSchoolType();
        // Spells without a school get "", which sorts them first in allSpells().
        return type == null ? "" : type.getId().toString();
    }

    /** Whether a class spellcasting profile may touch a given spell at all —
     *  by the path of its school or by the element that school maps to. */
    public static boolean profileAllows(ClassDefs.Spellcasting sc, AbstractSpell spell) {
        SchoolType type = spell.getSchoolType();
        if (type == null) return false;
        // The school path is tried first. The mapped element is only a fallback, and an empty
        // element never matches.
        if (sc.allows(type.getId().getPath())) return true;
        String element = Affinity.ofSchool(type.getId());
        return !element.isEmpty() && sc.allows(element);
    }

    /** Every enabled spell in the registry, sorted by school, rarity and id. */
    public static List<AbstractSpell> allSpells() {
        List<AbstractSpell> all = new ArrayList<>();
        for (AbstractSpell s : SpellRegistry.REGISTRY) {
            // Skips unregistered entries and the "none" placeholder spell.
            if (s == null || s.getSpellResource() == null
                    || s.getSpellResource().getPath().equals("none")) continue;
            // Skip disabled spells
            try {
                // If isEnabled() throws, the spell is kept in the list.
                if (!s.isEnabled()) continue;
            } catch (Throwable ignored) {}
            all.add(s);
        }
        // Fixed order: school id, then minimum rarity, then spell id.
        all.sort(Comparator.comparing((AbstractSpell s) -> schoolId(s))
                .thenComparing(AbstractSpell::getMinRarity)
                .thenComparing(AbstractSpell::getSpellId));
        return all;
    }

    public enum Status { LEARNED, AVAILABLE, RARITY, ELEMENT, NO_SLOTS }

    public static Status status(Player player, PlayerClassData data, AbstractSpell spell) {
        // LEARNED is checked first, so a learned spell keeps that status after a class change. The
        // remaining checks report only the first failing reason.
        if (data.learnedSpells.contains(spell.getSpellId())) return Status.LEARNED;
        ClassDefs.Spellcasting sc = Affinity.profile(data);
        if (sc == null) return Status.RARITY; // without a profile nothing can be learned
        if (spell.getMinRarity() > maxRarity(sc.type, data.level)) return Status.RARITY;
        if (!Affinity.allowed(player, data, Affinity.ofSchool(
                spell.getSchoolType() == null ? null : spell.getSchoolType().getId()))) {
            return Status.ELEMENT;
        }
        // Counts every learned spell, including ones the current profile no longer allows.
        if (data.learnedSpells.size() >= spellsKnown(sc.type, data.level,
                data.perk("spell_slots"))) return Status.NO_SLOTS;
        return Status.AVAILABLE;
    }

    /** Every spell the current class's spellcasting profile allows. */
    public static List<AbstractSpell> classSpells(PlayerClassData data) {
        ClassDefs.Spellcasting sc = Affinity.profile(data);
        if (sc == null) return List.of();
        List<AbstractSpell> out = new ArrayList<>();
        for (AbstractSpell s : allSpells()) if (profileAllows(sc, s)) out.add(s);
        return out;
    }

    public static String rarityName(int rarity) {
        return rarity >= 0 && rarity < RARITY_NAMES.length ? RARITY_NAMES[rarity] : "none";
    }

    /** Server: learn a spell — store it and hand over a tier-appropriate scroll. */
    public static void learn(ServerPlayer player, String spellId) {
        PlayerClassData data = ClassLogic.data(player);
        AbstractSpell spell = SpellRegistry.getSpell(spellId);
        if (spell == null) return;
        ClassDefs.Spellcasting sc = Affinity.profile(data);
        // A spell outside the class's profile cannot be learned at all.
        if (sc == null || !profileAllows(sc, spell)) return;
        // status() does not check the profile, so the check above is the only profile gate for
        // learning. A failure builds its message key from the status, e.g.
        // "tensura_classes.msg.spell_no_slots".
        Status st = status(player, data, spell);
        if (st != Status.AVAILABLE) {
            player.sendSystemMessage(Component.translatable(
                    "tensura_classes.msg.spell_" + st.name().toLowerCase(Locale.ROOT), spell.getDisplayName(player))
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // The id is stored before the scroll is given and before both syncs, so the clients
        // receive the new spell.
        data.learnedSpells.add(spell.getSpellId());
        giveScroll(player, spell, tierFor(spell, sc.type, data.level));
        player.sendSystemMessage(Component.translatable("tensura_classes.msg.spell_learned",
                spell.getDisplayName(player))
                .withStyle(ChatFormatting.AQUA));
        syncCodex(player);
        ClassLogic.sync(player);
    }

    private static void giveScroll(ServerPlayer player, AbstractSpell spell, int tier) {
        Item scrollItem = BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "scroll"));
        ItemStack scroll = new ItemStack(scrollItem);
        ISpellContainer.createScrollContainer(spell, tier, scroll);
        // A full inventory drops the scroll at the player rather than losing it.
        if (!player.getInventory().add(scroll)) player.drop(scroll, false);
    }

    // ---------------------------------------------------------------- Codex sync

    /** Server: tell the codex compat which spells the player knows and
     *  which schools are locked. */
    public static void syncCodex(ServerPlayer player) {
        PlayerClassData data = ClassLogic.data(player);
        ClassDefs.Spellcasting sc = Affinity.profile(data);
        // Known spells, each at its max level; none without a profile
        Map<String, Integer> known = new LinkedHashMap<>();
        // Learned ids stay in the data but are not exported while there is no profile.
        if (sc != null) {
            for (String id : data.learnedSpells) {
                AbstractSpell spell = SpellRegistry.getSpell(id);
                // The codex gets the spell's max level, unlike the scroll, which uses tierFor().
                if (spell != null) known.put(id, Math.max(1, spell.getMaxLevel()));
            }
        }
        // Locked schools – those whose element a locked player is not allowed
        List<String> locked = new ArrayList<>();
        List<String> allSchools = new ArrayList<>();
        for (SchoolType school : SchoolRegistry.REGISTRY) {
            String id = school.getId().toString();
            // Every school is sent, so the receiver can unlock any school not in the locked list.
            allSchools.add(id);
            // For a player that is not locked, the locked list stays empty.
            if (Affinity.isLocked(data) && !Affinity.allowed(player, data,
                    Affinity.ofSchool(school.getId()))) locked.add(id);
        }
        Compat.syncCodex(player, known, locked, allSchools);
    }

    // ------------------------------------------------------------ Casting gate

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPreCast(SpellPreCastEvent event) {
        Player player = event.getEntity();
        // Runs on both sides. The client reads its synced copy, so the cast is cancelled there
        // too.
        PlayerClassData data = player.level().isClientSide
                ? ClientAccess.data() : ClassLogic.data(player);
        // Missing data or an unlocked player lets every cast through.
        if (data == null || !Affinity.isLocked(data)) return;
        String element = Affinity.ofSchool(event.getSchoolType() == null
                ? null : event.getSchoolType().getId());
        if (!Affinity.allowed(player, data, element)) {
            event.setCanceled(true);
            // The message is sent only from the server to avoid a duplicate, and true shows it on
            // the action bar.
            if (!player.level().isClientSide) {
                player.displayClientMessage(Component.translatable(
                        "tensura_classes.msg.element_locked", Affinity.name(element))
                        .withStyle(ChatFormatting.RED), true);
            }
        }
    }

    // -------------------------------------------------------- Tensura → Irons

    private static final ResourceLocation BRIDGE =
            ResourceLocation.fromNamespaceAndPath("tensura_classes", "tensura_bridge");

    /**
     * Blood and eldritch both read darkness_boost.
     */
    private static final String[][] SCHOOL_BOOSTS = {
            {"fire_spell_power",      "flame_boost"},
            {"ice_spell_power",       "water_boost"},
            {"lightning_spell_power", "lightning_boost"},
            {"nature_spell_power",    "earth_boost"},
            {"holy_spell_power",      "light_boost"},
            {"ender_spell_power",     "space_boost"},
            {"blood_spell_power",     "darkness_boost"},
            {"eldritch_spell_power",  "darkness_boost"},
    };

    /** Tensura attribute value, or the given default. */
    private static double tensura(Player player, String path, double def) {
        var holder = BuiltInRegistries.ATTRIBUTE.getHolder(
                ResourceLocation.fromNamespaceAndPath("tensura", path));
        // A missing Tensura attribute returns the default, so the derived modifier becomes zero
        // and is cleared.
        if (holder.isEmpty()) return def;
        AttributeInstance inst = player.getAttribute(holder.get());
        return inst == null ? def : inst.getValue();
    }

    /** Set (or clear) the bridge modifier on an Irons attribute. */
    private static void set(Player player, String ironsPath, double magnitude) {
        var holder = BuiltInRegistries.ATTRIBUTE.getHolder(
                ResourceLocation.fromNamespaceAndPath("irons_spellbooks", ironsPath));
        if (holder.isEmpty()) return;
        AttributeInstance inst = player.getAttribute(holder.get());
        if (inst == null) return;
        AttributeModifier existing = inst.getModifier(BRIDGE);
        // Near-zero values remove the modifier rather than adding a zero one.
        if (Math.abs(magnitude) < 0.0001) {
            if (existing != null) inst.removeModifier(BRIDGE);
            return;
        }
        // An unchanged amount is left alone, so repeated calls do not churn the modifier.
        if (existing != null && Math.abs(existing.amount() - magnitude) < 0.0001) return;
        // The same modifier id cannot be present twice, so the old one is removed first.
        inst.removeModifier(BRIDGE);
        inst.addTransientModifier(new AttributeModifier(BRIDGE, magnitude,
                AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * Map Tensura attributes and class perks onto Iron's spell attributes as
     * transient modifiers.
     */
    public static void bridge(ServerPlayer player) {
        PlayerClassData data = ClassLogic.data(player);

        // With the Tensura Iron Spells compat active, cast time, max mana and
        // mana regen are not bridged (their modifiers are cleared).
        boolean tensuraIronSpells = Compat.tensuraIronSpells();

        // Cast-speed reduction from chant_speed
        if (tensuraIronSpells) {
            set(player, "cast_time_reduction", 0);
        } else {
            double chant_speed = tensura(player, "chant_speed", 1.0);
            set(player, "cast_time_reduction", Math.max(0.0, (chant_speed - 1.0) * 0.5));
        }

        // Magic-cost reduction → cooldown reduction
        double cost_mult = tensura(player, "magic_cost_multiplier", 1.0);
        set(player, "cooldown_reduction", Math.min(0.5, Math.max(0.0, (1.0 - cost_mult) * 0.5)));

        // Class perks → Irons spell power
        double spell_power = data.perk("magic_damage")
                + data.perk("spell_power");
        set(player, "spell_power", spell_power);

        // Element boosts → school spell power
        for (String[] pair : SCHOOL_BOOSTS) {
            double boost = tensura(player, pair[1], 1.0);
            set(player, pair[0], Math.max(-0.5, boost - 1.0));
        }

        // Max mana from max magicule
        double maxMagicule = 0;
        // Any failure leaves 0, which clears the max_mana modifier.
        try { maxMagicule = EnergyHelper.getMaxMagicule(player); } catch (Throwable ignored) {}
        set(player, "max_mana", tensuraIronSpells ? 0 : Math.min(2500, Math.sqrt(Math.max(0, maxMagicule)) * 0.5));

        // Magicule regen scaling → mana regen
        if (tensuraIronSpells) {
            set(player, "mana_regen", 0);
        } else {
            double regenMult = tensura(player, "magicule_regeneration_multiplier", 1.0);
            set(player, "mana_regen", Math.max(0.0, (regenMult - 1.0) * 0.5));
        }
    }
}
