// Stand-in for FML's FMLPaths: the config folder ("config" under the working folder until the game sets the one it started with).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path = Path.of("config");

    public Path get() { return path; }

    public void set(Path path) { this.path = path; }
}
