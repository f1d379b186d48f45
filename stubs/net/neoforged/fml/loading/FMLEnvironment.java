// Stand-in for FML's FMLEnvironment (not served here): the dev host is a client with an
// integrated server, like singleplayer.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
