// Stand-in for Minecraft's MultiPackResourceManager: the class path as the one pack; <assets|data>/<namespace>/<path> is the file of namespace:path.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager {
    private static final ClassLoader LOADER = MultiPackResourceManager.class.getClassLoader();
    private final String root;

    public MultiPackResourceManager(PackType type) { root = type.getDirectory(); }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        return Optional.ofNullable(LOADER.getResource(root + "/" + id.getNamespace() + "/" + id.getPath())).map(Resource::new);
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        try {
            for (URL url : Collections.list(LOADER.getResources(root))) {
                if (url.openConnection() instanceof JarURLConnection jar) {
                    for (JarEntry e : Collections.list(jar.getJarFile().entries())) add(out, e.getName(), path, filter);
                } else {
                    Path dir = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(Files::isRegularFile).forEach(f ->
                                add(out, root + "/" + dir.relativize(f).toString().replace(File.separatorChar, '/'), path, filter));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not list " + root + "/*/" + path, e);
        }
        return out;
    }

    // name: <root>/<namespace>/<path...>; kept when the path lies in the folder and passes the filter.
    private void add(Map<ResourceLocation, Resource> out, String name, String folder, Predicate<ResourceLocation> filter) {
        String[] p = name.split("/", 3);
        if (p.length < 3 || !p[0].equals(root) || !p[2].startsWith(folder + "/") || name.endsWith("/")) return;
        ResourceLocation id;
        try { id = ResourceLocation.fromNamespaceAndPath(p[1], p[2]); } catch (IllegalArgumentException bad) { return; }
        if (filter.test(id)) out.put(id, new Resource(LOADER.getResource(name)));
    }
}
