// Stand-in for Iron's Spells' AbstractSpell: a spell's id, school, levels, rarity and mana cost, and casting it.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;

public abstract class AbstractSpell {
    private final ResourceLocation id;
    private final SchoolType school;
    private final SpellRarity minRarity;
    private final int maxLevel, baseManaCost, manaCostPerLevel;

    protected AbstractSpell(String name, SchoolType school, SpellRarity minRarity, int maxLevel, int baseManaCost, int manaCostPerLevel) {
        this.id = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", name);
        this.school = school;
        this.minRarity = minRarity;
        this.maxLevel = maxLevel;
        this.baseManaCost = baseManaCost;
        this.manaCostPerLevel = manaCostPerLevel;
    }

    public ResourceLocation getSpellResource() { return id; }

    public String getSpellId() { return id.toString(); }

    public SchoolType getSchoolType() { return school; }

    public int getMinLevel() { return 1; }

    public int getMaxLevel() { return maxLevel; }

    public int getMinRarity() { return minRarity.ordinal(); }

    /**
     * Always true in this stub, unlike Iron's Spells, where a spell turned off in its server
     * config reports false.
     */
    public boolean isEnabled() { return true; }

    public Component getDisplayName(Player player) { return Component.translatable("spell." + id.getNamespace() + "." + id.getPath()); }

    public ResourceLocation getSpellIconResource() {
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/gui/spell_icons/" + id.getPath() + ".png");
    }

    public int getManaCost(int level) { return baseManaCost + manaCostPerLevel * (level - 1); }

    /** Whether the caster has the mana this spell costs at that level. */
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData magicData, Player player) {
        // Only the mana check runs here, and the cast source and player are ignored; Iron's Spells
        // also refuses a spell that is still on cooldown.
        int cost = getManaCost(spellLevel);
        return new CastResult(magicData.getMana() >= cost ? CastResult.Type.SUCCESS : CastResult.Type.FAILURE);
    }

    /** Pre-cast event (cancellable), the mana check, then the on-cast event (its mana cost settable), then the mana is paid. */
    public boolean attemptInitiateCast(Player player, int level, CastSource source) {
        if (NeoForge.EVENT_BUS.post(new SpellPreCastEvent(player, getSpellId(), school)).isCanceled()) return false;
        MagicData magic = MagicData.getPlayerMagicData(player);
        if (!canBeCastedBy(level, source, magic, player).isSuccess()) return false;
        SpellOnCastEvent cast = NeoForge.EVENT_BUS.post(new SpellOnCastEvent(player, getManaCost(level), school, source));
        magic.setMana(magic.getMana() - cast.getManaCost());
        return true;
    }
}
