/*
 * Builds the transformation forms players can take and chooses among them. At startup, register
 * loads elemental_forms.json and registers up to three beast and spirit tiers per element. When
 * bestiary forms are enabled, it also registers one bestiary form per entity type that is not
 * MISC, has default attributes and sits in a configured namespace. During play, kind reads the
 * active transformation from mob effects or a held element, options lists its usable forms, and
 * effectForm returns the stored pick or the first option. Swapping hands while morphed by an
 * effect cycles the pick under tc_prog, and kills store each entity type's highest max EP under
 * tc_bestiary, which gates the bestiary options.
 */
package com.selterel.progression.forms;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selterel.SelteRel;
import com.selterel.affinity.Affinity;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.morph.Forms;
import com.selterel.morph.MorphLogic;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;

/** Elemental beast and spirit forms, bestiary forms unlocked by kills,
 *  and the form options each active transformation offers. */
@EventBusSubscriber(modid = "tensura_classes")
public final class ElementForms {
    private ElementForms() {}

    /** Whether the player has the mob effect with this id. */
    static boolean has(ServerPlayer p, String effect) {
        // An unregistered effect id yields no holder, so the check returns false instead of
        // failing.
        Holder<MobEffect> h =
                BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(effect)).orElse(null);
        return h != null && p.hasEffect(h);
    }

    /**
     * True only when the player owns the skill and has mastered it; a missing skill, or anything
     * the skill API throws, counts as not mastered.
     */
    static boolean mastered(ServerPlayer p, String skill) {
        try {
            ManasSkillInstance s = SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.parse(skill)).orElse(null);
            return s != null && s.isMastered(p);
        } catch (Throwable ignored) { return false; }
    }

    static String beastFor(String element, int dragonTier) {
        return tierFor("beast_", element, dragonTier);
    }

    /** Highest available tier of {@code prefix + element} at or below the dragon tier. */
    static String tierFor(String prefix, String element, int dragonTier) {
        // Starts at the dragon tier capped to 2, because registerTable makes only tiers 0 to 2,
        // and steps down to the first available form. For example, FLAME at dragon tier 4 tries
        // beast_flame_2, then beast_flame_1, then beast_flame_0.
        for (int t = Math.min(2, dragonTier); t >= 0; t--) {
            String id = prefix + element.toLowerCase(Locale.ROOT) + "_" + t;
            Forms.Form f = Forms.get(id);
            if (f != null && f.available()) return id;
        }
        // A negative dragon tier, or an element with no available tier, ends here.
        return null;
    }

    /** Bestiary forms whose recorded kill EP reaches the configured share of the player's max EP. */
    static List<String> bestiary(ServerPlayer p) {
        List<String> out = new ArrayList<>();
        // A player with no record gets an empty compound, so every lookup below reads 0.
        CompoundTag bs = p.getPersistentData().getCompound("tc_bestiary");
        // If the EP lookup throws, the threshold stays 0 and any recorded kill qualifies.
        double minEp = 0;
        try {
            minEp = EnergyHelper.getMaxEP(p) * table.bestiary_ep_ratio;
        } catch (Throwable ignored) {}
        for (String id : BESTIARY) {
            Forms.Form f = Forms.get(id);
            if (f == null || f.entity() == null) continue;
            // The key is the full entity id, matching what kill stores; an unrecorded type reads 0
            // and is excluded by the rec > 0 test.
            double rec = bs.getDouble(f.entity());
            if (rec > 0 && rec >= minEp) out.add(id);
        }
        return out;
    }

    /** Elements from the player's class affinity and affinity set, primary first. */
    static List<String> elements(ServerPlayer p, PlayerClassData d) {
        List<String> out = new ArrayList<>();
        String pri = Affinity.norm(d.affinity);
        Set<String> affinities;
        try {
            affinities = Affinity.affinities(p, d);
        } catch (Throwable ignored) { affinities = Set.of(); }
        // ALL expands to every known element, in the order of Affinity.ELEMENTS.
        if (affinities.contains("ALL")) {
            affinities = new LinkedHashSet<>(Affinity.ELEMENTS);
        }
        // The primary goes first only if it is a known element; the set then adds the rest without
        // duplicates. For example, primary WATER with the set {FLAME, WATER} gives [WATER, FLAME].
        if (!pri.isEmpty() && Affinity.ELEMENTS.contains(pri)) out.add(pri);
        for (String el : affinities) {
            if (Affinity.ELEMENTS.contains(el) && !out.contains(el)) out.add(el);
        }
        return out;
    }

    /** Candidate form ids for a transformation kind, in cycling order. */
    public static List<String> options(ServerPlayer p, PlayerClassData d, String kind) {
        List<String> out = new ArrayList<>();
        int dragonTier = MorphLogic.dragonTier(p);
        List<String> es = elements(p, d);
        switch (kind) {
            case "dragon" -> {
                // One dragon per element at the player's dragon tier; without a
                // matching element, the dragon for no element.
                for (String el : es) addIf(out, Forms.dragonFor(el, dragonTier));
                // The no-element dragon is offered only when no elemental dragon was added.
                if (out.isEmpty()) addIf(out, Forms.dragonFor("", dragonTier));
                // Bestiary forms always come after the elemental ones, so effectForm's
                // first-option fallback prefers an elemental form.
                if (mastered(p, "tensura:dragon_mode")) out.addAll(bestiary(p));
            }
            case "beast", "chimera" -> {
                // Lycans get werewolf ahead of their element beasts when that form is available.
                if ("lycan".equals(d.subclassId)) addIf(out, "werewolf");
                // Every element the player has adds its beast form.
                for (String el : es) {
                    String k = beastFor(el, dragonTier);
                    if (k != null) addIf(out, k);
                }
                // Direwolf is the fallback only when neither werewolf nor any element beast was
                // added.
                if (out.isEmpty()) addIf(out, "direwolf");
                // Mastering beast transformation unlocks bestiary forms for both kinds; chimera
                // form mastery unlocks them for chimera only.
                if (mastered(p, "tensura:beast_transformation")
                        || (kind.equals("chimera")
                            && mastered(p, "trnightmare:chimera_form")))
                    out.addAll(bestiary(p));
            }
            case "elemental" -> {
                // The spirit form for the element of the held transformation.
                String held = ElementHold.held(p);
                // With no held element there is no spirit option, so the list stays empty.
                String k = held.isEmpty() ? null : tierFor("spirit_", held, dragonTier);
                if (k != null) addIf(out, k);
            }
            case "bats" -> addIf(out, "giant_bat");
        }
        // An unknown kind yields an empty list.
        return out;
    }

    /**
     * Adds only registered, available forms that are not already listed, which keeps the order of
     * first insertion.
     */
    static void addIf(List<String> out, String id) {
        Forms.Form f = Forms.get(id);
        if (f != null && f.available() && !out.contains(id)) out.add(id);
    }

    /** The active transformation kind, checked in order: dragon, beast,
     *  chimera, bats, then a held elemental transformation. */
    static String kind(ServerPlayer p) {
        // The order decides priority when several effects are active, so dragon mode wins over all
        // others.
        if (has(p, "tensura:dragon_mode")) return "dragon";
        if (has(p, "tensura:beast_transformation")) return "beast";
        if (has(p, "trnightmare:chimera_form")) return "chimera";
        if (has(p, "tensura:bats_mode")) return "bats";
        if (!ElementHold.held(p).isEmpty()) return "elemental";
        return "";
    }

    /** The form the active transformation imposes on {@code p}: empty when
     *  no transformation is active, null when it offers no usable form. */
    public static String effectForm(ServerPlayer p, PlayerClassData d) {
        String k = kind(p);
        if (k.isEmpty()) return "";
        List<String> opts = options(p, d, k);
        if (opts.isEmpty()) return null;
        // A pick is stored per kind; one that is no longer offered, such as a beast of an element
        // the player lost, falls back to the first option.
        String pick = p.getPersistentData().getCompound("tc_prog")
                .getString("form_pick_" + k);
        return (opts.contains(pick)) ? pick : opts.get(0);
    }

    /* ---- Swapping hands cycles through the active transformation's forms. ---- */

    @SubscribeEvent public static void swap(LivingSwapItemsEvent.Hands e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        PlayerClassData d = ClassLogic.data(p);
        // Only fire when the player is currently morphed via effect.
        if (d.morph.isEmpty() || !d.morphSource.startsWith("effect:")) return;
        String k = kind(p);
        if (k.isEmpty()) return;
        // The swap is cancelled even when only one form exists, so a transformed player's hand
        // items never swap.
        e.setCanceled(true);
        List<String> opts = options(p, d, k);
        if (opts.size() < 2) {
            p.displayClientMessage(
                    Component.translatable("tensura_classes.form.only_one")
                            .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // A morph missing from the list has index -1 and wraps to option 0. With [a, b, c] and
        // morph c, (2 + 1) % 3 = 0 picks a.
        String next = opts.get((opts.indexOf(d.morph) + 1) % opts.size());
        CompoundTag pr = p.getPersistentData().getCompound("tc_prog");
        pr.putString("form_pick_" + k, next);
        // The compound is put back because getCompound returns a detached empty tag when none is
        // stored.
        p.getPersistentData().put("tc_prog", pr);
        // The source keeps the effect: prefix, so the next swap still passes the check above.
        MorphLogic.morph(p, next, "effect:" + next);
    }

    /* ---- Bestiary record helper. ---- */

    @SubscribeEvent public static void kill(LivingDeathEvent e) {
        // Only kills credited to a server player count.
        if (!(e.getSource().getEntity() instanceof ServerPlayer p)) return;
        if (!table.bestiary_forms) return;
        LivingEntity mob = e.getEntity();
        ResourceLocation rl = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        if (!table.bestiary_namespaces.contains(rl.getNamespace())) return;
        double maxEp;
        try {
            maxEp = EnergyHelper.getMaxEP(mob);
        } catch (Throwable t) { return; }
        CompoundTag bs = p.getPersistentData().getCompound("tc_bestiary");
        String key = rl.toString();
        // Only a higher max EP replaces the record, so each entity type keeps its strongest kill.
        if (maxEp > bs.getDouble(key)) {
            bs.putDouble(key, maxEp);
            p.getPersistentData().put("tc_bestiary", bs);
        }
    }

    /**
     * Gson fills this from the JSON file, using the field names as keys. Each map is keyed by
     * element, and a list's index is the tier.
     */
    public static final class Table {
        public Map<String, List<String>> beast = new LinkedHashMap<>();
        public Map<String, List<String>> spirit = new LinkedHashMap<>();
        /**
         * The share of the player's max EP that a recorded kill must reach before its bestiary
         * form is offered.
         */
        public double bestiary_ep_ratio = 0.5;
        public boolean bestiary_forms = true;
        public List<String> bestiary_namespaces = List.of("aoa3");

        /**
         * Returns this so a new table can be built and filled in one expression.
         */
        Table defaults() {
            beast.put("FLAME", List.of("aoa3:embrake", "tensura:salamander", "aoa3:nethengeic_beast"));
            beast.put("WATER", List.of("twilightforest:winter_wolf", "aoa3:chomper", "twilightforest:alpha_yeti"));
            beast.put("WIND", List.of("tensura:winged_cat", "iceandfire:hippogryph", "iceandfire:amphithere"));
            beast.put("EARTH", List.of("aoa3:smilodon", "tensura:horned_bear", "tensura:armorsaurus"));
            beast.put("DARKNESS", List.of("tensura:barghest", "tensura:blade_tiger", "iceandfire:dread_beast"));
            beast.put("LIGHT", List.of("eternal_starlight:aurora_deer", "tensura:unicorn", "tensura:pegacorn"));
            beast.put("SPACE", List.of("cataclysm:endermaptera", "aoa3:void_walker", "cataclysm:ender_golem"));
            spiritDefaults();
            return this;
        }

        // Seeds the "spirit" map on its own so a config without spirit
        // entries can be refilled without touching the beast table.
        void spiritDefaults() {
            spirit.put("FLAME", List.of("tensura:salamander", "tensura:salamander", "tensura:ifrit"));
            spirit.put("WATER", List.of("tensura:undine", "tensura:undine", "tensura:undine"));
            spirit.put("WIND", List.of("tensura:sylphide", "tensura:sylphide", "tensura:sylphide"));
            spirit.put("EARTH", List.of("tensura:beast_gnome", "tensura:war_gnome", "tensura:war_gnome"));
            spirit.put("DARKNESS", List.of("tensura:barghest", "tensura:blade_tiger", "iceandfire:dread_beast"));
            spirit.put("LIGHT", List.of("eternal_starlight:aurora_deer", "tensura:unicorn", "tensura:pegacorn"));
            spirit.put("SPACE", List.of("aoa3:void_walker", "aoa3:void_walker", "cataclysm:ender_golem"));
        }
    }

    /**
     * Starts with defaults so kill and bestiary work before loadTable replaces it.
     */
    private static Table table = new Table().defaults();
    /**
     * Ids of registered bestiary forms, refilled by each register call.
     */
    static final List<String> BESTIARY = new ArrayList<>();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Type TT = new TypeToken<Map<String, List<String>>>() {}.getType();

    /** Reads {@code elemental_forms.json}, fills missing tables with defaults and writes it back. */
    static void loadTable() {
        Path path = FMLPaths.CONFIGDIR.get().resolve("tensura_classes").resolve("elemental_forms.json");
        try {
            // Gson returns null for an empty file, and fields missing from the JSON keep their
            // initial values.
            Table loaded = Files.exists(path) ? GSON.fromJson(Files.readString(path), Table.class) : null;
            // An empty or missing beast map replaces the whole loaded table with defaults,
            // including its bestiary settings.
            if (loaded == null || loaded.beast == null || loaded.beast.isEmpty()) loaded = new Table().defaults();
            // Spirit entries are refilled on their own, so a custom beast map survives.
            if (loaded.spirit == null || loaded.spirit.isEmpty()) {
                loaded.spirit = new LinkedHashMap<>();
                loaded.spiritDefaults();
            }
            // If reading or parsing throws before this point, the previous table stays in use.
            table = loaded;
            Files.createDirectories(path.getParent());
            // Writing back puts the defaults into the file, so it always shows the full structure.
            Files.writeString(path, GSON.toJson(table));
        } catch (Exception e) {
            SelteRel.LOGGER.warn("Could not read {}: {}", path, e.toString());
        }
    }

    public static void register() {
        // The table must load before both registerTable calls, which read it.
        loadTable();
        registerTable(table.beast, "beast_");
        registerTable(table.spirit, "spirit_");
        // Clearing first means that with bestiary forms disabled the list stays empty and no
        // bestiary option is ever offered.
        BESTIARY.clear();
        if (!table.bestiary_forms) return;
        registerBestiary();
    }

    /** Registers up to three tiers per element from the table, skipping
     *  entities that are not in the registry. */
    static void registerTable(Map<String, List<String>> src, String prefix) {
        for (var en : src.entrySet()) {
            // Keys are uppercased, so lower-case JSON keys still match the trait switch and
            // produce lower-case ids.
            String el = en.getKey().toUpperCase(Locale.ROOT);
            // Entries past the third are ignored.
            for (int t = 0; t < en.getValue().size() && t < 3; t++) {
                String entity = en.getValue().get(t);
                ResourceLocation rl = ResourceLocation.tryParse(entity);
                // Unparsable or unregistered entity ids are skipped, which leaves a gap tier that
                // tierFor steps past.
                if (rl == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(rl)) continue;
                EnumSet<Forms.Trait> tr = EnumSet.noneOf(Forms.Trait.class);
                switch (el) {
                    case "FLAME" -> tr.add(Forms.Trait.FIREPROOF);
                    case "WATER" -> tr.add(Forms.Trait.SWIM);
                    case "DARKNESS" -> { tr.add(Forms.Trait.NIGHT); tr.add(Forms.Trait.STEALTH); }
                    // Wind forms fly from tier 1 and light forms from tier 2; the other elements
                    // get one fixed trait set.
                    case "WIND" -> { if (t >= 1) tr.add(Forms.Trait.FLY); }
                    case "LIGHT" -> { if (t >= 2) tr.add(Forms.Trait.FLY); }
                }
                var et = BuiltInRegistries.ENTITY_TYPE.get(rl);
                String name = Component.translatable(et.getDescriptionId()).getString();
                // The stats rise with the tier: tier 2 gets 1.4, 0.3, 18, 14 and 0.4 from the
                // formulas below.
                Forms.register(new Forms.Form(prefix + el.toLowerCase(Locale.ROOT) + "_" + t,
                        name, entity, "", 0, et.getWidth(), et.getHeight(),
                        1.0f, 0.4 + 0.5 * t, 0.2 + 0.05 * t,
                        6 + 6 * t, 4 + 5 * t, 0.2 + 0.1 * t, tr), 0.0f);
            }
        }
    }

    static void registerBestiary() {
        for (EntityType<?> t : BuiltInRegistries.ENTITY_TYPE) {
            ResourceLocation rl = BuiltInRegistries.ENTITY_TYPE.getKey(t);
            if (!table.bestiary_namespaces.contains(rl.getNamespace())) continue;
            // MISC types, such as projectiles and items, are not offered as forms.
            if (t.getCategory() == MobCategory.MISC) continue;
            AttributeSupplier sup;
            try {
                // The raw type satisfies DefaultAttributes' generic signature for a wildcard
                // entity type.
                @SuppressWarnings({"unchecked", "rawtypes"})
                EntityType et = t;
                if (!DefaultAttributes.hasSupplier(et)) continue;
                sup = DefaultAttributes.getSupplier(et);
            } catch (Throwable ignored) { continue; }
            // Missing attributes fall back to 20 health, 4 attack and 0 armour.
            double hp = sup.hasAttribute(Attributes.MAX_HEALTH) ? sup.getValue(Attributes.MAX_HEALTH) : 20;
            double atk = sup.hasAttribute(Attributes.ATTACK_DAMAGE) ? sup.getValue(Attributes.ATTACK_DAMAGE) : 4;
            double arm = sup.hasAttribute(Attributes.ARMOR) ? sup.getValue(Attributes.ARMOR) : 0;
            EnumSet<Forms.Trait> tr = EnumSet.noneOf(Forms.Trait.class);
            if (sup.hasAttribute(Attributes.FLYING_SPEED)) tr.add(Forms.Trait.FLY);
            if (t.getCategory() == MobCategory.WATER_CREATURE
                    || t.getCategory() == MobCategory.UNDERGROUND_WATER_CREATURE
                    || t.getCategory() == MobCategory.WATER_AMBIENT) tr.add(Forms.Trait.SWIM);
            if (t.fireImmune()) tr.add(Forms.Trait.FIREPROOF);
            // The id joins namespace and path, while the entity field keeps the full id that kill
            // records.
            String id = "bestiary_" + rl.getNamespace() + "_" + rl.getPath();
            String name = Component.translatable(t.getDescriptionId()).getString();
            // Values are capped. For example, 200 health gives 200 / 40 = 5, capped to 3, and 10
            // attack gives 8.
            Forms.register(new Forms.Form(id, name, rl.toString(), "",
                    0, t.getWidth(), t.getHeight(), 1.0f,
                    Math.min(3.0, hp / 40.0), 0.25,
                    Math.min(40.0, atk * 0.8), Math.min(20.0, arm), 0.3, tr), 0.0f);
            BESTIARY.add(id);
        }
        SelteRel.LOGGER.info("Registered elemental transformation forms and {} bestiary forms", BESTIARY.size());
    }

}
