// Stand-in for Minecraft's MutableComponent: resolves translation keys from every assets/*/lang/en_us.json on the class path.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static Map<String, String> lang;
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent withStyle(ChatFormatting format) { style = style.applyFormat(format); return this; }

    public MutableComponent withStyle(ChatFormatting... formats) { for (ChatFormatting f : formats) withStyle(f); return this; }

    // The given style's set parts over this one's.
    public MutableComponent withStyle(Style s) {
        Set<ChatFormatting> f = new java.util.HashSet<>(style.formats());
        f.addAll(s.formats());
        style = new Style(s.color() != null ? s.color() : style.color(), f, s.clickEvent() != null ? s.clickEvent() : style.clickEvent(),
                s.hoverEvent() != null ? s.hoverEvent() : style.hoverEvent());
        return this;
    }

    public MutableComponent withColor(int rgb) { style = style.withColor(rgb); return this; }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    @Override public Style getStyle() { return style; }

    @Override public List<Component> getSiblings() { return siblings; }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : translate());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    /**
     * With no equals or hashCode, two components match only when they are the same object, while
     * Minecraft compares content, style and siblings.
     */
    @Override public String toString() { return getString(); }

    private String translate() {
        String pattern = language().getOrDefault(key, key);
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            // Specifiers other than %s and %% stay as written here, while Minecraft then shows the
            // whole pattern unformatted.
            String out = m.group();
            if (m.group(2).equals("%")) out = "%";
            else if (m.group(2).equals("s")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // A missing argument becomes an empty string here, while Minecraft shows the whole
                // pattern unformatted.
                Object a = i >= 0 && i < args.length ? args[i] : "";
                out = a instanceof Component c ? c.getString() : String.valueOf(a);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(out));
        }
        return m.appendTail(sb).toString();
    }

    private static synchronized Map<String, String> language() {
        if (lang != null) return lang;
        lang = new HashMap<>();
        try {
            for (URL root : Collections.list(MutableComponent.class.getClassLoader().getResources("assets"))) {
                if (root.getProtocol().equals("jar")) {
                    JarURLConnection con = (JarURLConnection) root.openConnection();
                    con.setUseCaches(false);
                    try (JarFile jar = con.getJarFile()) {
                        for (var e : Collections.list(jar.entries()))
                            if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) load(jar.getInputStream(e));
                    }
                } else if (root.getProtocol().equals("file")) {
                    try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                        for (Path f : dirs.map(d -> d.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList())
                            load(Files.newInputStream(f));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read language files", e);
        }
        return lang;
    }

    private static void load(InputStream in) throws java.io.IOException {
        try (in) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                lang.put(e.getKey(), e.getValue().getAsString());
        }
    }
}
