/*
 * Builds a random display name: one of sixty first names, followed about 60% of the time by one of
 * twenty-two epithets, joined with a space.
 */
package com.selterel.progression.party;

import net.minecraft.util.RandomSource;

public final class Names {
    private Names() {}

    private static final String[] FIRST = {
        "Aldric", "Brenna", "Cael", "Dagny", "Eira", "Fenwick", "Gareth", "Hilde", "Ivo", "Jessa",
        "Kael", "Liora", "Marek", "Nessa", "Orin", "Petra", "Quill", "Rowan", "Sable", "Torvald",
        "Ulla", "Varis", "Wren", "Xander", "Yara", "Zev", "Ansel", "Briar", "Corwin", "Delphine",
        "Emeric", "Freya", "Galen", "Isolde", "Jorah", "Kestra", "Lucan", "Maren", "Niall", "Oriane",
        "Perrin", "Rhea", "Soren", "Talia", "Ulric", "Vesna", "Wystan", "Ysolde", "Zara", "Ilsa",
        "Haku", "Renji", "Sora", "Mika", "Tobias", "Ayla", "Cassius", "Dariel", "Elowen", "Fintan"
    };

    private static final String[] EPITHET = {
        "the Wanderer", "of the Eastern Roads", "Ironhand", "the Quiet", "Stormborn", "the Bold",
        "Ashwalker", "of Blumund", "of Dwargon", "the Lucky", "Moonblade", "the Unbroken",
        "Swiftfoot", "the Scholar", "Brightshield", "of Englesia", "the Grey", "Emberheart",
        "Frostwind", "the Patient", "Thornveil", "Dawnseeker"
    };

    public static String random(RandomSource rng) {
        String base = FIRST[rng.nextInt(FIRST.length)];
        // nextFloat is in [0, 1), so values below 0.6 pick the epithet form; a call draws two
        // random values without an epithet and three with one, which shifts later draws from the
        // same source.
        return rng.nextFloat() < 0.6f
            ? base + " " + EPITHET[rng.nextInt(EPITHET.length)]
            : base;
    }
}
