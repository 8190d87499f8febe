// Stand-in for Minecraft's DefaultPlayerSkin: the default skin a UUID gets, one of 9 characters in slim or wide form.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private DefaultPlayerSkin() {}

    public static PlayerSkin get(UUID uuid) {
        int i = Math.floorMod(uuid.hashCode(), NAMES.length * 2);
        PlayerSkin.Model model = i < NAMES.length ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE;
        String kind = model == PlayerSkin.Model.SLIM ? "slim" : "wide";
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + kind + "/" + NAMES[i % NAMES.length] + ".png"), model);
    }
}
