package com.selterel.compat;

import com.selterel.SelteRel;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/** Opcionális mod-integrációk egy helyen. Minden hívás ellenőrzi, hogy a mod jelen van-e. */
public final class Compat {
    private Compat() {}

    /**
     * Boxed Boolean, so null means "not checked yet". There is no locking, so concurrent first
     * calls each query ModList and store the same answer.
     */
    private static Boolean mysticism, epicfight, artifice, specs, iaf, tIron, tIaf, nightmare;

    // Cache-elt ModList.isLoaded.
    public static boolean mysticism()      { return mysticism != null      ? mysticism      : (mysticism      = ModList.get().isLoaded("mysticism")); }
    public static boolean epicFight()      { return epicfight != null      ? epicfight      : (epicfight      = ModList.get().isLoaded("epicfight")); }
    public static boolean artifice()       { return artifice != null       ? artifice       : (artifice       = ModList.get().isLoaded("irons_artifice")); }
    public static boolean specs()          { return specs != null          ? specs          : (specs          = ModList.get().isLoaded("specs_irons_spellbooks")); }
    public static boolean tensuraIronSpells() { return tIron != null       ? tIron          : (tIron          = ModList.get().isLoaded("tensura_iron_spells")); }
    public static boolean tensuraIaf()     { return tIaf != null           ? tIaf           : (tIaf           = ModList.get().isLoaded("tensura_iaf")); }
    public static boolean iceAndFire()     { return iaf != null            ? iaf            : (iaf            = ModList.get().isLoaded("iceandfire")); }
    public static boolean nightmare()      { return nightmare != null      ? nightmare      : (nightmare      = ModList.get().isLoaded("trnightmare")); }

    /** A játékos lélek-elemei a Nightmare modból (üres, ha nincs vagy hiba). */
    public static List<String> soulElements(Player player) {
        if (!nightmare()) return List.of();
        // Throwable also covers LinkageError, which is thrown when the other mod's classes are
        // missing or changed. Any failure becomes the empty result.
        try { return NightmareCompat.elements(player); } catch (Throwable ignored) { return List.of(); }
    }

    /** A játékos mostani Mysticism-eleme (üres, ha nincs vagy hiba). */
    public static String mysticismElement(Player player) {
        if (!mysticism()) return "";
        try { return MysticismCompat.element(player); } catch (Throwable ignored) { return ""; }
    }

    /** A játékos Mysticism-elemének beállítása. */
    public static void setMysticismElement(ServerPlayer player, String element) {
        if (!mysticism()) return;
        // Failures are dropped silently, with no log.
        try { MysticismCompat.setElement(player, element); } catch (Throwable ignored) { }
    }

    /**
     * Az Epic Fight játékosmódját beállítja, visszaadva, hogy előzőleg Epic Fight módban volt-e.
     */
    public static boolean epicFightVanilla(ServerPlayer player, boolean wantVanilla) {
        // "Mod absent" and "error" both return false, which is the same answer as "was not in Epic
        // Fight mode".
        if (!epicFight()) return false;
        try { return EpicFightCompat.setVanilla(player, wantVanilla); } catch (Throwable ignored) { return false; }
    }

    public static boolean isArtificeGun(ItemStack stack) {
        // An empty stack returns before any Artifice class is touched.
        if (!artifice() || stack.isEmpty()) return false;
        try { return ArtificeCompat.isGun(stack); } catch (Throwable t) { return false; }
    }

    /** Egy puska reprezentatív sebzése; hiba esetén 14. */
    public static double artificeGunDamage(ItemStack stack) {
        // This method has no artifice() check of its own. Any error, including classes missing
        // when Artifice is absent, yields 14.
        try { return ArtificeCompat.damage(stack); } catch (Throwable t) { return 14.0; }
    }

    /** Fogyaszt egy lőszert a játékos készletéből; false, ha nem volt. */
    public static boolean consumeArtificeBullet(ServerPlayer player) {
        if (!artifice()) return false;
        try { return ArtificeCompat.consumeBullet(player); } catch (Throwable t) { return false; }
    }

    /** A Spec's codex szinkronizálása; hiba nem jut el a hívóig, csak naplózzuk. */
    public static void syncCodex(ServerPlayer player,
            Map<String, Integer> spells, Collection<String> locked,
            Collection<String> allSchools) {
        if (!specs()) return;
        // Only the exception's toString is logged, not the stack trace.
        try { SpecsCompat.apply(player, spells, locked, allSchools); }
        catch (Throwable t) { SelteRel.LOGGER.warn("Spec's codex sync failed: {}", t.toString()); }
    }
}
