/*
 * Keeps soul skills and spell unlocks in step with the player's class on the server. Every 100
 * ticks, at offset 41, it runs NightmareSoul.ensure when trnightmare is loaded. When the specs mod
 * is loaded, it also runs the one-time relock and then opens every learned spell. preCast also
 * opens the spell being cast, provided the player has learned it. Mod presence is cached in
 * Boolean fields after the first query.
 */
package com.selterel.progression.magic;

import com.selterel.SelteRel;
import com.selterel.affinity.Affinity;
import com.selterel.compat.IronsBridge;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;

import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "tensura_classes")
public final class SoulMagic {
    private SoulMagic() {}

    /**
     * null means the mod list has not been asked yet; afterwards the answer is reused.
     */
    private static Boolean nightmare;
    private static Boolean specs;

    static boolean nightmare() {
        return nightmare != null ? nightmare : (nightmare = ModList.get().isLoaded("trnightmare"));
    }

    static boolean specs() {
        return specs != null ? specs : (specs = ModList.get().isLoaded("specs_irons_spellbooks"));
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 100 != 41) return;
        try {
            if (nightmare()) NightmareSoul.ensure(player);
            if (specs()) {
                PlayerClassData data = ClassLogic.data(player);
                // The relock runs first and skips learned spells, and open() then fully unlocks
                // the learned ones.
                SpecsUnlock.undoElementUnlocks(player, data.learnedSpells);
                SpecsUnlock.open(player, allowedSpells(player));
            }
        } catch (Throwable throwable) {
            // Any failure in either step is logged at debug level and the tick continues as if
            // nothing happened.
            SelteRel.LOGGER.debug("soul magic tick failed", throwable);
        }
    }

    /**
     * Maps a spell's school to a normalised affinity name, or gives "" when any step fails.
     */
    static String element(AbstractSpell spell) {
        try {
            return Affinity.norm(Affinity.ofSchool(ResourceLocation.parse(IronsBridge.schoolId(spell))));
        } catch (Throwable ignored) {
            return "";
        }
    }

    public static List<AbstractSpell> allowedSpells(ServerPlayer player) {
        PlayerClassData data = ClassLogic.data(player);
        List<AbstractSpell> spells = new ArrayList<>();
        for (String spellIdString : data.learnedSpells) {
            AbstractSpell spell = SpellRegistry.getSpell(ResourceLocation.tryParse(spellIdString));
            // Ids that resolve to no spell, or to the none placeholder, are dropped.
            if (spell != null && spell != SpellRegistry.none()) spells.add(spell);
        }
        return spells;
    }

    public static boolean allowed(ServerPlayer player, AbstractSpell spell) {
        // Matches the spell's id string against the learned ids.
        return ClassLogic.data(player).learnedSpells.contains(spell.getSpellId());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preCast(SpellPreCastEvent event) {
        if (!specs() || !(event.getEntity() instanceof ServerPlayer player)) return;
        try {
            AbstractSpell spell = SpellRegistry.getSpell(ResourceLocation.tryParse(event.getSpellId()));
            if (spell == null || spell == SpellRegistry.none() || !allowed(player, spell)) return;
            // This handler never cancels the cast; it only unlocks the spell, and errors are
            // ignored.
            SpecsUnlock.open(player, List.of(spell));
        } catch (Throwable ignored) {
        }
    }
}
