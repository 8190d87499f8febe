// Stand-in for Spec's codex SpellUnlockData: unlocked spells with their tier, and unlocked/locked schools.
package com.specs.irons_spellbooks.unlock;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.util.INBTSerializable;

public class SpellUnlockData implements INBTSerializable<CompoundTag> {
    private final Map<ResourceLocation, Integer> spells = new LinkedHashMap<>();
    private final Map<ResourceLocation, Boolean> schools = new LinkedHashMap<>();

    public boolean isSpellUnlocked(ResourceLocation spell) { return spells.containsKey(spell); }

    public void setSpellUnlocked(ResourceLocation spell, boolean unlocked) {
        if (unlocked) spells.putIfAbsent(spell, 0);
        else spells.remove(spell);
    }

    public int getUnlockedTier(ResourceLocation spell) { return spells.getOrDefault(spell, 0); }

    public void setUnlockedTier(ResourceLocation spell, int tier) { spells.put(spell, tier); }

    public boolean isSchoolUnlocked(ResourceLocation school) { return schools.getOrDefault(school, false); }

    public void setSchoolUnlocked(ResourceLocation school, boolean unlocked) { schools.put(school, unlocked); }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        ListTag s = new ListTag(), c = new ListTag();
        spells.forEach((k, v) -> s.add(StringTag.valueOf(k + "=" + v)));
        schools.forEach((k, v) -> c.add(StringTag.valueOf(k + "=" + v)));
        tag.put("spells", s);
        tag.put("schools", c);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        ListTag s = tag.getList("spells", 8), c = tag.getList("schools", 8);
        for (int i = 0; i < s.size(); i++) {
            String[] e = s.getString(i).split("=");
            spells.put(ResourceLocation.parse(e[0]), Integer.parseInt(e[1]));
        }
        for (int i = 0; i < c.size(); i++) {
            String[] e = c.getString(i).split("=");
            schools.put(ResourceLocation.parse(e[0]), Boolean.parseBoolean(e[1]));
        }
    }
}
