// Stand-in for FML's FMLEnvironment: the stand-in game is a client (integrated server + client).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
