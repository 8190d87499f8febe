// Stand-in for Iron's Spells' SpellPreCastEvent: posted before a player casts; cancelling stops the cast.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.SchoolType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class SpellPreCastEvent extends PlayerEvent implements ICancellableEvent {
    private final String spellId;
    private final SchoolType schoolType;

    public SpellPreCastEvent(Player player, String spellId, SchoolType schoolType) {
        super(player);
        this.spellId = spellId;
        this.schoolType = schoolType;
    }

    public String getSpellId() { return spellId; }

    public SchoolType getSchoolType() { return schoolType; }
}
