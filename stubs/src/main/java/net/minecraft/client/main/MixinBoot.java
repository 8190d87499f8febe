// Stand-in game: applies the mod's mixin configs (named in META-INF/neoforge.mods.toml [[mixins]]) with the real Mixin library, as NeoForge does before mods load.
package net.minecraft.client.main;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinBoot {
    private static boolean done;
    private static final Pattern CONFIG = Pattern.compile("(?m)^\\s*config\\s*=\\s*\"([^\"]+)\"");
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/",
            "com/llamalad7/", "net/bytebuddy/", "org/junit/", "org/slf4j/", "com/google/", "org/apache/", "io/netty/"};

    public static synchronized void apply() {
        if (done) return;
        done = true;
        try {
            MixinBootstrap.init();
            // Any config = "..." line in the file is taken, not only those under [[mixins]] as
            // NeoForge reads them.
            for (URL url : Collections.list(MixinBoot.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    Matcher m = CONFIG.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (m.find()) Mixins.addConfiguration(m.group(1));
                }
            }
            Method goTo = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            goTo.setAccessible(true);
            goTo.invoke(null, MixinEnvironment.Phase.INIT);
            goTo.invoke(null, MixinEnvironment.Phase.DEFAULT);
            IMixinTransformer transformer = MixinService.factory.createTransformer();
            MixinExtrasBootstrap.init();
            ByteBuddyAgent.install().addTransformer(new ClassFileTransformer() {
                @Override
                public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
                    if (name == null || redefined != null) return null;
                    for (String s : SKIP) if (name.startsWith(s)) return null;
                    try {
                        String dotted = name.replace('/', '.');
                        byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                        return out == bytes ? null : out;
                    } catch (Throwable t) {
                        System.err.println("Mixin failed on " + name + ": " + t);
                        t.printStackTrace();
                        System.err.flush();
                        Runtime.getRuntime().halt(1); // a failed class must not load unpatched
                        return null;
                    }
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException("Mixin bootstrap failed", e);
        }
    }
}
