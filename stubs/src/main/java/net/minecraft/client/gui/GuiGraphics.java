// Stand-in for Minecraft's GuiGraphics: draws nothing; records each drawn text and image with its on-screen position.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Vector3f;

public class GuiGraphics {
    public record Text(String text, int x, int y) {}

    public record Image(ResourceLocation texture, int x, int y, int width) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Image> images = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() { return pose; }

    /**
     * Fills, gradients, outlines and colour changes draw and record nothing in this stub;
     * Minecraft paints them.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}

    public void renderOutline(int x, int y, int width, int height, int color) {}

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        Vector3f a = at(x, y), b = at(x + width, y + height);
        images.add(new Image(texture, Math.round((a.x + b.x) / 2), Math.round((a.y + b.y) / 2), Math.round(Math.abs(b.x - a.x))));
    }

    public void setColor(float r, float g, float b, float a) {}

    /**
     * Nothing is clipped here, so texts and images outside the box are still recorded; Minecraft's
     * scissor hides them.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {}

    public void disableScissor() {}

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return record(text.getString(), x, y); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return record(plain(text), x, y); }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color, true); }

    public void renderTooltip(Font font, Component text, int x, int y) { record(text.getString(), x + 12, y - 12); }

    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) record(plain(lines.get(i)), x + 12, y - 12 + i * 10);
    }

    private static String plain(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        seq.accept((i, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }

    private int record(String s, int x, int y) {
        Vector3f p = at(x, y);
        if (!s.isEmpty()) texts.add(new Text(s, Math.round(p.x), Math.round(p.y)));
        return x + 6 * s.length();
    }

    private Vector3f at(float x, float y) { return pose.last().pose().transformPosition(new Vector3f(x, y, 0)); }
}
