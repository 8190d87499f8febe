// Stand-in for FTB Teams' TeamRank: a player's standing in a team, weakest first.
package dev.ftb.mods.ftbteams.api;

public enum TeamRank {
    NONE, INVITED, MEMBER, OFFICER, OWNER;

    public boolean isMemberOrBetter() { return compareTo(MEMBER) >= 0; }

    public boolean isOfficerOrBetter() { return compareTo(OFFICER) >= 0; }
}
