// Stand-in for Blaze3D's GlStateManager: only the blend factor enums (no GL here).
package com.mojang.blaze3d.platform;

public class GlStateManager {
    /**
     * Minecraft's enums have many more factors; only these exist here.
     */
    public enum SourceFactor { SRC_ALPHA }

    public enum DestFactor { ONE }
}
