// Stand-in for Epic Fight's Meshes: the armour meshes.
package yesman.epicfight.api.client.model;

import java.util.function.Supplier;

public final class Meshes {
    public static final Supplier<SkinnedMesh> HELMET = mesh(), CHESTPLATE = mesh(), LEGGINS = mesh();

    private static Supplier<SkinnedMesh> mesh() {
        SkinnedMesh mesh = new SkinnedMesh();
        return () -> mesh;
    }
}
