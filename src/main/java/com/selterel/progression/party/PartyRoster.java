/*
 * World-saved record of each party's recruits, held in the overworld's data storage, so one
 * instance serves every dimension. Static methods fetch it through get, edit the nested maps and
 * mark it dirty so the game writes it out. save stores each party as a list of compound tags under
 * its UUID string, and load rebuilds the same maps. Linked maps keep parties and members in
 * insertion order.
 */
package com.selterel.progression.party;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Each party's hired recruits, saved with the world (overworld data storage). An entry is a
 * snapshot — name, class, level and last known position — so the roster can show recruits
 * whose chunk is not loaded. Keyed by party id, then by recruit UUID.
 */
public final class PartyRoster extends SavedData {
    /**
     * dim is the dimension id as text; x, y, z are the block position at the last put.
     */
    public record Entry(UUID id, String name, String classId, int level, String dim, int x, int y, int z) {}

    private static final String NAME = "tensura_classes_party_roster";
    /**
     * Outer key is the party id, inner key the recruit UUID; remove drops a party once its map
     * empties.
     */
    private final Map<UUID, Map<UUID, Entry>> parties = new LinkedHashMap<>();

    private static PartyRoster get(MinecraftServer server) {
        // Creates an empty roster on first use, or rebuilds the saved one through load.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(PartyRoster::new, PartyRoster::load), NAME);
    }

    /**
     * 0 for a party with no entries.
     */
    public static int count(MinecraftServer server, UUID team) {
        Map<UUID, Entry> m = get(server).parties.get(team);
        return m == null ? 0 : m.size();
    }

    /** Adds the recruit or refreshes its entry (never a second entry for the same recruit). */
    public static void put(MinecraftServer server, UUID team, RecruitEntity r) {
        PartyRoster roster = get(server);
        BlockPos pos = r.blockPosition();
        // Keyed by the recruit's UUID, so a second put replaces the entry, and a linked map keeps
        // its original place in the order.
        roster.parties.computeIfAbsent(team, k -> new LinkedHashMap<>()).put(r.getUUID(), new Entry(r.getUUID(),
                r.baseName(), NpcClass.classId(r), NpcClass.level(r),
                r.level().dimension().location().toString(), pos.getX(), pos.getY(), pos.getZ()));
        roster.setDirty();
    }

    public static void remove(MinecraftServer server, UUID team, UUID recruit) {
        PartyRoster roster = get(server);
        Map<UUID, Entry> m = roster.parties.get(team);
        // Nothing to remove, so the roster is not marked dirty.
        if (m == null || m.remove(recruit) == null) return;
        // An emptied party is dropped, so save writes no empty list for it.
        if (m.isEmpty()) roster.parties.remove(team);
        roster.setDirty();
    }

    /** A copy of the party's entries, safe to iterate while the roster changes. */
    public static List<Entry> members(MinecraftServer server, UUID team) {
        Map<UUID, Entry> m = get(server).parties.get(team);
        return m == null ? List.of() : List.copyOf(m.values());
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        parties.forEach((team, members) -> {
            ListTag list = new ListTag();
            for (Entry e : members.values()) {
                CompoundTag t = new CompoundTag();
                t.putUUID("id", e.id());
                t.putString("name", e.name());
                t.putString("class", e.classId());
                t.putInt("level", e.level());
                t.putString("dim", e.dim());
                t.putInt("x", e.x());
                t.putInt("y", e.y());
                t.putInt("z", e.z());
                list.add(t);
            }
            // The key is the party UUID as text; load parses it back with UUID.fromString.
            tag.put(team.toString(), list);
        });
        return tag;
    }

    private static PartyRoster load(CompoundTag tag, HolderLookup.Provider registries) {
        PartyRoster roster = new PartyRoster();
        for (String team : tag.getAllKeys()) {
            Map<UUID, Entry> members = new LinkedHashMap<>();
            // 10 is the compound tag type; a key holding anything else reads as an empty list.
            for (Tag el : tag.getList(team, 10)) {
                CompoundTag t = (CompoundTag) el;
                // If one list holds the same recruit twice, the later entry wins.
                members.put(t.getUUID("id"), new Entry(t.getUUID("id"), t.getString("name"), t.getString("class"),
                        t.getInt("level"), t.getString("dim"), t.getInt("x"), t.getInt("y"), t.getInt("z")));
            }
            roster.parties.put(UUID.fromString(team), members);
        }
        return roster;
    }
}
