// Stand-in for Tensura Shinobi's Clan: the shinobi clans, each with the skill ids of its techniques (base, and the awakened clan's).
package com.tensurashinobi.clan;

import java.util.List;

public enum Clan {
    UCHIHA("uchiha", List.of("tensura_shinobi:sharingan"), List.of("tensura_shinobi:kamui")),
    HYUGA("hyuga", List.of("tensura_shinobi:byakugan"), List.of());

    private final String id;
    public final List<String> base, awakened;

    Clan(String id, List<String> base, List<String> awakened) {
        this.id = id;
        this.base = base;
        this.awakened = awakened;
    }

    public String id() { return id; }
}
