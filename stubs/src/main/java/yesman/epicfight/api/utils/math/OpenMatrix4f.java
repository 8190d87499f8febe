// Stand-in for Epic Fight's OpenMatrix4f: a 4x4 matrix (JOML underneath) convertible to Minecraft's Matrix4f.
package yesman.epicfight.api.utils.math;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class OpenMatrix4f extends Matrix4f {
    public OpenMatrix4f() {}

    public OpenMatrix4f(Matrix4fc m) { super(m); }

    public static Matrix4f exportToMojangMatrix(OpenMatrix4f src, Matrix4f dest) { return dest.set(src); }
}
