// Stand-in for Blaze3D's InputConstants: key types and the GLFW key codes the mod names.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_J = 74;

    public enum Type { KEYSYM }

    public record Key(int getValue) {}
}
