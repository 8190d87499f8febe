// Stand-in for Iron's Spells' SpellOnCastEvent: posted when a player's cast goes off; listeners may change its mana cost.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class SpellOnCastEvent extends PlayerEvent {
    private final SchoolType schoolType;
    private final CastSource castSource;
    private int manaCost;

    public SpellOnCastEvent(Player player, int manaCost, SchoolType schoolType, CastSource castSource) {
        super(player);
        this.manaCost = manaCost;
        this.schoolType = schoolType;
        this.castSource = castSource;
    }

    public SchoolType getSchoolType() { return schoolType; }

    public CastSource getCastSource() { return castSource; }

    public int getManaCost() { return manaCost; }

    public void setManaCost(int manaCost) { this.manaCost = manaCost; }
}
