// Stand-in for Blaze3D's RenderSystem: blend state calls that do nothing (no GL here).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

public class RenderSystem {
    public static void enableBlend() {}

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {}

    public static void defaultBlendFunc() {}
}
