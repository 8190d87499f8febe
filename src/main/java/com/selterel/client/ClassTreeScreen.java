/*
 * Draws a full-screen class menu in three columns: a left tracker panel with level, points,
 * affinity and the next trial, a middle graph area, and a right details panel. The middle shows
 * either a cloud of selectable classes or one class's node tree, over an animated star backdrop
 * that drifts with pan. Each render pass first draws the graph, which refills screenPos and
 * hovered, then clears and refills the buttons list while drawing the panels and the optional
 * spellbook overlay. The mouse handlers act on what that last pass left behind. Player choices go
 * to the server as ActionPayload messages. The screen itself only changes view state: preview,
 * selection, pan, zoom and the spellbook flag.
 */
package com.selterel.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import com.selterel.affinity.Affinity;
import com.selterel.compat.IronsBridge;
import com.selterel.data.ClassDefs;
import com.selterel.data.PlayerClassData;
import com.selterel.logic.ClassLogic;
import com.selterel.logic.Requirements;
import com.selterel.net.ActionPayload;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.util.client.ScreenHelper;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Class picker and skill tree screen, drawn as star maps over a space backdrop
 * (nebula + twinkling starfield, parallax-drifting with pan); links are light beams.
 */
public class ClassTreeScreen extends Screen {

    /**
     * Namespace for every texture built by tex. For example, tex("star") resolves to
     * tensura_classes:textures/gui/star.png.
     */
    private static final String NS = "tensura_classes";
    private static ResourceLocation tex(String path) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + path + ".png");
    }

    /**
     * The sprite helpers assume fixed source sizes: drawTex uses 64px squares, drawRotTex 256px,
     * blitScaled 128px and beam 16px. Each texture must be drawn through the matching helper.
     */
    private static final ResourceLocation NEBULA = tex("nebula");
    private static final ResourceLocation STAR = tex("star");
    private static final ResourceLocation GLOW = tex("glow");
    private static final ResourceLocation BEAM = tex("beam");
    private static final ResourceLocation NODE_FILL = tex("node_fill");
    private static final ResourceLocation NODE_RING = tex("node_ring");
    private static final ResourceLocation RUNE_RING = tex("rune_ring");
    private static final ResourceLocation LOCK = tex("lock");
    private static final ResourceLocation SIGIL = tex("sigil");

    // -- layout / colors ------------------------------------------------------
    private static final int LEFT_W = 142;
    /**
     * The two side columns are reserved at these widths. The graph area is whatever remains
     * between them, and graphCx and recenter derive their numbers from it.
     */
    private static final int RIGHT_W = 168;
    /**
     * Panel and text colors carry a full ARGB alpha byte. GOLD, CYAN and SLATE below are plain
     * 24-bit RGB, because beam and drawTex read only the color bits and take alpha as a separate
     * argument.
     */
    private static final int C_PANEL = 0xE60B1620;
    private static final int C_PANEL_EDGE = 0xFF2B6B78;
    private static final int C_HEADER = 0xFF12303A;
    private static final int C_TEXT = 0xFFDCEBF0;
    private static final int C_MUTED = 0xFF8BA7B0;
    private static final int GOLD = 0xFFC94A;
    private static final int CYAN = 0x5FE1FF;
    private static final int SLATE = 0x7FA6B3;

    // -- state ----------------------------------------------------------------
    private String previewClass = null;
    /**
     * pickSelected is the class pinned in the picker; clicking it a second time turns it into
     * previewClass. selected is the pinned tree node. hovered is reset and recomputed on every
     * frame.
     */
    private String pickSelected = null;
    private String selected = null;
    private String hovered = null;
    /**
     * Pan is a pixel offset of the graph origin from the middle-column center. Zoom multiplies the
     * layout coordinates, so a node at layout x sits at graphCx() + panX + x * zoom.
     */
    private double panX = 0, panY = 0, zoom = 1.0;
    /**
     * dragMoved separates a click from a drag. mouseReleased only treats a press as a pick when no
     * movement beyond the threshold was seen.
     */
    private boolean dragging = false, dragMoved = false;
    /**
     * Deadline in epoch milliseconds for the two-step class choice. While the current time is
     * below it, the choose button shows its confirm label, and a second click sends the choice.
     */
    private long confirmUntil = 0;
    /**
     * Layouts are built lazily once per class id and kept for the screen's lifetime. screenPos is
     * cleared and refilled each frame with only the items actually drawn.
     */
    private final Map<String, TreeLayout> layouts = new HashMap<>();
    private final Map<String, float[]> screenPos = new HashMap<>();   // nodeId/classId -> cx,cy,r
    /**
     * Each star holds normalized x and y in 0..1, a size factor, a twinkle phase in radians and a
     * depth in 0..1. The depth drives both parallax and twinkle speed.
     */
    private final List<float[]> stars = new ArrayList<>();           // x,y,size,phase,depth
    private final List<UiButton> buttons = new ArrayList<>();
    /**
     * The last "own:" or "prev:" key seen by render. A change triggers a single recenter when the
     * viewed tree switches.
     */
    private String lastViewKey = "";

    private boolean spellbook = false;   // spellbook overlay open
    private double spellScroll = 0;
    private List<AbstractSpell> spellCache = null;
    /**
     * The cached list is rebuilt whenever ClientHooks.version differs from this stamp. The initial
     * value of -1 forces a build on first use.
     */
    private long spellCacheVer = -1;

    /**
     * A clickable rectangle rebuilt during every render pass. hit uses half-open bounds, so the
     * right and bottom edges are outside the button.
     */
    private record UiButton(int x, int y, int w, int h, Component label, boolean enabled,
            int color, Runnable action) {
        boolean hit(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * The fixed seed yields the same star field every time the screen is constructed. It makes 260
     * stars with size factors from 0.4 to 1.8, phases from 0 to about 2π and depths from 0 to 1.
     */
    public ClassTreeScreen() {
        super(Component.translatable("tensura_classes.menu.title"));
        Random r = new Random(1337);
        for (int i = 0; i < 260; i++) {
            stars.add(new float[]{r.nextFloat(), r.nextFloat(), 0.4f + r.nextFloat() * 1.4f,
                    r.nextFloat() * 6.28f, r.nextFloat()});
        }
    }

    /**
     * All reads go through this shared client-side copy of the player's class data rather than a
     * snapshot, so each frame sees the latest sync.
     */
    private static PlayerClassData data() {
        return ClientHooks.DATA;
    }

    /**
     * A preview takes precedence over the player's own class. A null result means the picker cloud
     * is shown instead of a tree.
     */
    private ClassDefs.RpgClass viewedClass() {
        if (previewClass != null) return ClassDefs.get(previewClass);
        PlayerClassData d = data();
        return d.hasClass() ? ClassDefs.get(d.classId) : null;
    }

    /**
     * True only when the player's own class tree is shown. That is the only case where node
     * states, unlock buttons and the spellbook apply.
     */
    private boolean isOwnTree() {
        return previewClass == null && data().hasClass();
    }

    /**
     * Layouts are keyed by class id, so a class's positions are computed once and reused on every
     * frame and click.
     */
    private TreeLayout layout(ClassDefs.RpgClass c) {
        return layouts.computeIfAbsent(c.id, id -> new TreeLayout(c));
    }

    /**
     * Each time the screen initializes, it asks the server for fresh statistics and a class-data
     * sync so requirement progress is current. It then fits the zoom to the current window size.
     */
    @Override
    protected void init() {
        super.init();
        // ask the server for current statistics so requirement progress is up to date
        if (minecraft != null && minecraft.getConnection() != null) {
            minecraft.getConnection().send(new ServerboundClientCommandPacket(
                    ServerboundClientCommandPacket.Action.REQUEST_STATS));
        }
        PacketDistributor.sendToServer(new ActionPayload("sync", ""));
        recenter();
    }

    /**
     * Once synced data shows the player now owns the class being previewed, the preview is
     * dropped. The view then switches to the player's own tree.
     */
    public void onDataChanged() {
        if (previewClass != null) {
            PlayerClassData d = data();
            if (d.hasClass() && previewClass.equals(d.classId)) previewClass = null;
        }
    }

    // -- graph frame ------------------------------------------------------------

    private int graphCx() { return LEFT_W + (width - LEFT_W - RIGHT_W) / 2; }

    /**
     * The graph origin is the middle of the center column, shifted 6px down to clear the title.
     * With width 480, graphCx is 142 + (480 - 142 - 168) / 2 = 227.
     */
    private int graphCy() { return height / 2 + 6; }

    /**
     * Resets pan and picks a zoom so the layout extent fits half the free area. For example, at
     * 480x270 with extent 250: avail = min(150, 230) / 2 = 75, so 75 / 250 = 0.3, which clamps up
     * to 0.35.
     */
    private void recenter() {
        panX = 0;
        panY = 0;
        ClassDefs.RpgClass c = viewedClass();
        double extent = c == null ? 250 : layout(c).extent;
        double avail = Math.min(width - LEFT_W - RIGHT_W - 20, height - 40) / 2.0;
        zoom = Mth.clamp(avail / extent, 0.35, 1.6);
    }

    /**
     * The menu does not pause the game while it is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Left empty so the default dimmed background is not drawn under the custom space backdrop.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // custom backdrop drawn in render()
    }

    // -- main render ------------------------------------------------------------

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The key combines mode and class id, so switching between own tree, preview and picker
        // recenters once rather than every frame.
        String viewKey = previewClass == null ? "own:" + data().classId : "prev:" + previewClass;
        if (!viewKey.equals(lastViewKey)) {
            lastViewKey = viewKey;
            recenter();
        }
        // Animation time in seconds, wrapped every 1000 s so the float keeps enough precision for
        // the smooth sine pulses.
        float t = (System.currentTimeMillis() % 1_000_000L) / 1000f;
        RenderSystem.enableBlend();

        drawSpace(g, t);
        screenPos.clear();
        hovered = null;

        ClassDefs.RpgClass cls = viewedClass();

        // The spellbook stays open only on the player's own tree with an affinity profile. In any
        // other view the flag is cleared.
        boolean sbOpen = spellbook && isOwnTree() && Affinity.profile(data()) != null;
        if (!sbOpen) spellbook = false;
        // A far off-screen cursor hides the tree's hover and tooltip behind the open book. The
        // panels and buttons still get the real mouse position.
        int curMx = sbOpen ? -10000 : mouseX;   // suppress tree hover/tooltip behind the book
        int curMy = sbOpen ? -10000 : mouseY;

        if (cls == null) {
            drawPicker(g, curMx, curMy, t);
        } else {
            drawTree(g, cls, curMx, curMy, t);
        }

        // Buttons are cleared after the graph pass but before the panels and spellbook add theirs.
        // Clicks are then tested against the list built by this frame.
        buttons.clear();
        drawLeftPanel(g, cls, mouseX, mouseY);
        drawRightPanel(g, cls, mouseX, mouseY);
        if (sbOpen) drawSpellbook(g, mouseX, mouseY);   // above the panels, below title/hint
        drawTitle(g, cls);

        for (UiButton b : buttons) drawButton(g, b, mouseX, mouseY);
        // The tooltip is drawn last, after every button, so it sits over all other elements.
        drawHoverTooltip(g, cls, mouseX, mouseY);
        g.setColor(1, 1, 1, 1);
    }

    // -- space backdrop -----------------------------------------------------------

    private void drawSpace(GuiGraphics g, float t) {
        // A dark vertical gradient sits under everything. The nebula moves at 15% of the pan, and
        // stars move by a further depth-dependent share of that.
        g.fillGradient(0, 0, width, height, 0xFF04080C, 0xFF0A1A20);
        float parX = (float) (panX * 0.15), parY = (float) (panY * 0.15);
        // The nebula is a 2:1 rectangle wide enough to cover the screen while drifting. At 480x270
        // it is max(480, 540) + 120 = 660 wide and 330 tall.
        int nw = Math.max(width, height * 2) + 120, nh = nw / 2;
        g.setColor(1, 1, 1, 0.55f);
        g.blit(NEBULA, (int) (width / 2 - nw / 2 + parX), (int) (height / 2 - nh / 2 + parY),
                0, 0, nw, nh, nw, nh);
        g.setColor(1, 1, 1, 1);
        additive(true);
        for (float[] s : stars) {
            // Twinkle brightness swings between 0.45 and 1.0. Deeper stars cycle faster, at 0.6
            // plus their depth radians per second.
            float tw = 0.45f + 0.55f * (0.5f + 0.5f * Mth.sin(t * (0.6f + s[4]) + s[3]));
            // Parallax scales the shared drift by 0.3 plus depth, so near stars (depth 1) move 1.3
            // times as far as the nebula offset.
            float sx = s[0] * width + parX * (0.3f + s[4]);
            float sy = s[1] * height + parY * (0.3f + s[4]);
            float size = s[2] * 3.0f;
            // Stars with depth above 0.85 are tinted warm (r 1.0, g 0.7, b 0.5). All others get a
            // cool 0.75, 0.9, 1.0.
            float warm = s[4] > 0.85f ? 1f : 0f;
            drawTex(g, STAR, sx, sy, size, 0.75f + 0.25f * warm, 0.9f - 0.2f * warm,
                    1f - 0.5f * warm, tw * 0.9f);
        }
        additive(false);
    }

    // -- class picker (coordinate cloud) -------------------------------------------

    private void drawPicker(GuiGraphics g, int mx, int my, float t) {
        // The picker origin follows pan. Positions returned from TreeLayout are in layout units
        // and are scaled by zoom below.
        double ocx = graphCx() + panX, ocy = graphCy() + panY;
        Map<String, double[]> pos = TreeLayout.classPicker(ClassDefs.CLASSES.values());

        // one faint sigil anchors the cloud
        additive(true);
        drawRotTex(g, RUNE_RING, ocx, ocy, 300 * zoom, t * 0.05f, 0.35f, 0.85f, 0.95f, 0.35f);
        drawRotTex(g, RUNE_RING, ocx, ocy, 470 * zoom, -t * 0.03f, 0.35f, 0.85f, 0.95f, 0.18f);
        drawTex(g, GLOW, (float) ocx, (float) ocy, (float) (140 * zoom), 0.4f, 0.8f, 1f, 0.35f);
        additive(false);
        drawTex(g, SIGIL, (float) ocx, (float) ocy, (float) (64 * zoom), 1f, 1f, 1f, 0.95f);

        // soft constellation links between neighbouring coordinates
        List<String> keys = new ArrayList<>(pos.keySet());
        // The first up to 12 keys form an inner ring and the rest an outer ring, each linked in a
        // loop in the map's iteration order. With 16 classes, inner index 11 links to 0, and outer
        // index 15 links to 12 + (3 + 1) % 4 = 12.
        int inner = Math.min(12, keys.size());
        for (int i = 0; i < keys.size(); i++) {
            double[] a = pos.get(keys.get(i));
            double ax = ocx + a[0] * zoom, ay = ocy + a[1] * zoom;
            int ring = i < inner ? inner : keys.size() - inner;
            double[] b = pos.get(keys.get(i < inner ? (i + 1) % inner : inner + (i - inner + 1) % ring));
            beam(g, ax, ay, ocx + b[0] * zoom, ocy + b[1] * zoom, 1.2, SLATE, 0.35f);
            // A faint spoke also runs from the central sigil to each class.
            beam(g, ocx, ocy, ax, ay, 1.0, SLATE, 0.18f);
        }

        for (String id : keys) {
            ClassDefs.RpgClass c = ClassDefs.get(id);
            double[] p = pos.get(id);
            float cx = (float) (ocx + p[0] * zoom), cy = (float) (ocy + p[1] * zoom);
            float size = (float) (36 * zoom);
            // The hover test is a square 2px larger than the logo. When boxes overlap, the class
            // drawn later overwrites hovered.
            boolean hov = Math.abs(mx - cx) < size / 2 + 2 && Math.abs(my - cy) < size / 2 + 2;
            if (hov) hovered = id;
            boolean sel = id.equals(pickSelected);
            float[] rgb = rgb(c.colorInt());
            // color aura + class logo
            additive(true);
            // A selected class pulses between 0.5 and 1.0 alpha. Hovered classes glow at 0.7, and
            // all others at 0.38.
            float ga = sel ? 0.75f + 0.25f * Mth.sin(t * 3) : hov ? 0.7f : 0.38f;
            drawTex(g, GLOW, cx, cy, size * 2.6f, rgb[0], rgb[1], rgb[2], ga);
            additive(false);
            g.pose().pushPose();
            // The logo is lifted to z 10 so it draws over beams and glows that were rendered
            // earlier.
            g.pose().translate(0, 0, 10);
            blitScaled(g, logo(c), cx - size / 2, cy - size / 2, size, 1f);
            g.pose().popPose();
            // Names are hidden when zoom is 0.55 or below. Above that, the text scale follows zoom
            // and is clamped between 0.6 and 1.0.
            if (zoom > 0.55) {
                float ts = (float) Mth.clamp(zoom * 0.85, 0.6, 1.0);
                centeredText(g, Component.literal(c.name), cx, cy + size / 2 + 4, ts,
                        sel || hov ? 0xFFFFFFFF : 0xFFBFD3D9);
            }
            // The stored radius is half the logo size. mouseReleased adds 3px to it for its
            // circular click test.
            screenPos.put(id, new float[]{cx, cy, size / 2f});
        }
    }

    // -- the tree -------------------------------------------------------------------

    private void drawTree(GuiGraphics g, ClassDefs.RpgClass cls, int mx, int my, float t) {
        TreeLayout lay = layout(cls);
        double ocx = graphCx() + panX, ocy = graphCy() + panY;
        PlayerClassData d = data();
        LocalPlayer player = Minecraft.getInstance().player;
        boolean own = isOwnTree();
        float[] crgb = rgb(cls.colorInt());

        // --- constellation backdrop -------------------------------------------------
        additive(true);
        // The two rune rings are sized from the layout's core and subclass radii. They
        // counter-rotate at different speeds, and the inner one takes the class color.
        drawRotTex(g, RUNE_RING, ocx, ocy, (lay.coreRadius * 2 + 44) * zoom, t * 0.04f,
                crgb[0], crgb[1], crgb[2], 0.3f);
        drawRotTex(g, RUNE_RING, ocx, ocy, (lay.subRadius * 2 + 30) * zoom, -t * 0.025f,
                0.4f, 0.85f, 0.95f, 0.16f);
        additive(false);
        // dim beams linking neighbouring subclass roots
        List<String> subRoots = new ArrayList<>();
        for (ClassDefs.Subclass sub : cls.subclasses) subRoots.add(sub.root);
        int subCount = subRoots.size();
        for (int i = 0; i < subCount; i++) {
            TreeLayout.Pos a = lay.pos.get(subRoots.get(i)), b = lay.pos.get(subRoots.get((i + 1) % subCount));
            TreeLayout.Pos c = lay.pos.get(subRoots.get((i + 2) % subCount));
            beam(g, ocx + a.x * zoom, ocy + a.y * zoom, ocx + b.x * zoom, ocy + b.y * zoom, 1.0, SLATE, 0.22f);
            if (subCount >= 5)
                beam(g, ocx + a.x * zoom, ocy + a.y * zoom, ocx + c.x * zoom, ocy + c.y * zoom, 1.0, SLATE, 0.12f);
        }

        // --- connection beams ---------------------------------------------------------
        for (String[] e : lay.edges) {
            TreeLayout.Pos a = lay.pos.get(e[0]), b = lay.pos.get(e[1]);
            ClassDefs.Node nb = cls.byId.get(e[1]);
            double ax = ocx + a.x * zoom, ay = ocy + a.y * zoom;
            double bx = ocx + b.x * zoom, by = ocy + b.y * zoom;
            // Only the player's own tree asks ClassLogic for a real state. Previewed trees treat
            // every node as WRONG_CLASS.
            ClassLogic.NodeState sb = own ? ClassLogic.state(player, d, nb) : ClassLogic.NodeState.WRONG_CLASS;
            boolean au = own && d.unlocked.contains(e[0]);
            boolean bu = own && d.unlocked.contains(e[1]);
            if (!own) {
                beam(g, ax, ay, bx, by, 1.3 * Math.max(0.7, zoom), cls.colorInt(), 0.42f);
            } else if (bu && au) {
                // unlocked constellation: wide gold glow + bright core
                additive(true);
                beam(g, ax, ay, bx, by, 9.0 * Math.max(0.6, zoom), GOLD, 0.3f);
                additive(false);
                beam(g, ax, ay, bx, by, 2.4 * Math.max(0.7, zoom), GOLD, 0.95f);
            } else if (sb == ClassLogic.NodeState.SEALED) {
                beam(g, ax, ay, bx, by, 1.2, 0x8A2A2A, 0.25f);
            } else if (au && sb != ClassLogic.NodeState.NEED_PARENT) {
                float pulse = 0.55f + 0.3f * Mth.sin(t * 2.4f);
                additive(true);
                beam(g, ax, ay, bx, by, 6.0 * Math.max(0.6, zoom), CYAN, 0.18f * pulse);
                additive(false);
                beam(g, ax, ay, bx, by, 1.8 * Math.max(0.7, zoom), CYAN, 0.75f);
            } else {
                beam(g, ax, ay, bx, by, 1.3 * Math.max(0.7, zoom), SLATE, 0.35f);
            }
        }

        // --- nodes ----------------------------------------------------------------------
        for (ClassDefs.Node n : cls.nodes) {
            // Nodes that have no computed position are skipped entirely.
            TreeLayout.Pos p = lay.pos.get(n.id);
            if (p == null) continue;
            float cx = (float) (ocx + p.x * zoom), cy = (float) (ocy + p.y * zoom);
            float r = (float) (p.r * zoom);
            // A radius floor of 3px keeps nodes visible and clickable when zoomed far out.
            if (r < 3) r = 3;
            // Nodes more than 40px off screen are culled before being recorded in screenPos. That
            // means they cannot be hovered or clicked until panned into view.
            if (cx < -40 || cy < -40 || cx > width + 40 || cy > height + 40) continue;
            // The hover test is circular and uses the node radius plus 2px.
            boolean hov = (mx - cx) * (mx - cx) + (my - cy) * (my - cy) <= (r + 2) * (r + 2);
            if (hov) hovered = n.id;
            screenPos.put(n.id, new float[]{cx, cy, r});
            drawNode(g, cls, n, own ? ClassLogic.state(player, d, n) : ClassLogic.NodeState.WRONG_CLASS,
                    cx, cy, r, hov, n.id.equals(selected), t);
        }

        // --- labels -----------------------------------------------------------------------
        if (zoom > 0.5) {
            for (ClassDefs.Subclass sub : cls.subclasses) {
                TreeLayout.Pos p = lay.pos.get(sub.root);
                double ang = lay.sectorAngle.getOrDefault(sub.id, 0.0);
                float cx = (float) (ocx + p.x * zoom), cy = (float) (ocy + p.y * zoom);
                float r = (float) (24 * zoom);
                boolean mine = sub.id.equals(d.subclassId) && own;
                // On the player's own tree, once a subclass is chosen, every other subclass label
                // is drawn greyed. The chosen one is drawn gold.
                boolean locked = own && !d.subclassId.isEmpty() && !mine;
                int col = mine ? 0xFFFFD866 : locked ? 0xFF6C5A5A : 0xFFE3F1F5;
                float lx = (float) (cx - Math.cos(ang) * r * 0.0);
                centeredText(g, Component.literal(sub.name), lx, cy + r, (float) Mth.clamp(zoom * 0.8, 0.55, 0.9), col);
            }
        }
    }

    /**
     * The node state picks a brightness factor: 1 for unlocked, 0.95 for available, 0.6 for
     * missing level, points or requirements, 0.7 for another class, 0.25 for sealed, and 0.35 for
     * anything else.
     */
    private void drawNode(GuiGraphics g, ClassDefs.RpgClass cls, ClassDefs.Node n, ClassLogic.NodeState state,
            float cx, float cy, float r, boolean hov, boolean sel, float t) {
        float[] rgb = rgb(kindColor(cls, n));
        boolean unlocked = state == ClassLogic.NodeState.UNLOCKED;
        boolean avail = state == ClassLogic.NodeState.AVAILABLE;
        boolean needs = state == ClassLogic.NodeState.NEED_LEVEL || state == ClassLogic.NodeState.NEED_POINTS
                || state == ClassLogic.NodeState.NEED_REQUIREMENTS;
        boolean sealed = state == ClassLogic.NodeState.SEALED;
        boolean wrongCls = state == ClassLogic.NodeState.WRONG_CLASS;
        float dim = unlocked ? 1f : avail ? 0.95f : needs ? 0.6f : wrongCls ? 0.7f : sealed ? 0.25f : 0.35f;

        // halo / glow
        additive(true);
        // Hubs and unlocked nodes get a steady halo. Available nodes get a halo whose size and
        // alpha pulse together. Hover or selection adds a white glow on top.
        if (unlocked || n.isHub()) drawTex(g, GLOW, cx, cy, r * 4.2f, rgb[0], rgb[1], rgb[2], n.isHub() ? 0.7f : 0.55f);
        if (avail) drawTex(g, GLOW, cx, cy, r * (4.0f + 0.6f * Mth.sin(t * 3.2f)), rgb[0], rgb[1], rgb[2], 0.4f + 0.2f * Mth.sin(t * 3.2f));
        if (hov || sel) drawTex(g, GLOW, cx, cy, r * 4.8f, 1, 1, 1, 0.35f);
        additive(false);

        // A hub shows the class logo inside a ring at z 5. It returns early, so hubs never get a
        // lock badge or a free-item marker.
        if (n.isHub()) {
            float size = r * 2.1f;
            g.pose().pushPose();
            g.pose().translate(0, 0, 5);    // above beams, below labels
            drawTex(g, NODE_FILL, cx, cy, size * 1.05f, 0.05f, 0.08f, 0.1f, 0.95f);
            blitScaled(g, logo(cls), cx - size * 0.36f, cy - size * 0.36f, size * 0.72f, 1f);
            drawTex(g, NODE_RING, cx, cy, size * 1.05f, rgb[0], rgb[1], rgb[2], 1f);
            g.pose().popPose();
            return;
        }

        float size = r * 2.0f;
        // Unlocked nodes tint their fill with 32% of the kind color, and all others with 10%, over
        // a near-black base.
        float fillA = unlocked ? 0.32f : 0.1f;
        drawTex(g, NODE_FILL, cx, cy, size, 0.04f + rgb[0] * fillA, 0.06f + rgb[1] * fillA, 0.08f + rgb[2] * fillA, 0.96f);
        ResourceLocation icon = nodeIcon(n);
        // Fallback glyphs built by tex live under textures/gui/icons/. Any other path is a skill
        // icon from nodeIcon, which is drawn untinted from a 32px source.
        boolean vanilla = icon != null && !icon.getPath().startsWith("textures/gui/icons/");
        g.pose().pushPose();
        g.pose().translate(0, 0, 3);    // icon and ring above the fill
        if (vanilla) {
            // skill icons render as a centered 32px texture
            float isz = size * 0.64f;
            // Skill icons are greyed through the brightness factor. Sealed nodes also drop to 0.4
            // alpha.
            g.setColor(dim, dim, dim, sealed ? 0.4f : 1f);
            g.pose().pushPose();
            g.pose().translate(cx - isz / 2, cy - isz / 2, 0);
            g.pose().scale(isz / 32f, isz / 32f, 1f);
            g.blit(icon, 0, 0, 0, 0, 32, 32, 32, 32);
            g.pose().popPose();
            g.setColor(1, 1, 1, 1);
        } else if (icon != null) {
            // Glyphs take the kind color. Unlocked nodes add 0.15 to each channel to look brighter
            // than merely available ones.
            float tint = unlocked ? 1f : dim;
            drawTex(g, icon, cx, cy, size * 0.62f, rgb[0] * tint + (unlocked ? 0.15f : 0f),
                    rgb[1] * tint + (unlocked ? 0.15f : 0f), rgb[2] * tint + (unlocked ? 0.15f : 0f),
                    sealed ? 0.4f : 1f);
        }
        float ringA = unlocked ? 1f : avail ? 0.9f : dim;
        if (sealed) drawTex(g, NODE_RING, cx, cy, size, 0.55f, 0.18f, 0.18f, 0.6f);
        else drawTex(g, NODE_RING, cx, cy, size, unlocked ? Math.min(1f, rgb[0] + 0.15f) : rgb[0],
                unlocked ? Math.min(1f, rgb[1] + 0.15f) : rgb[1], unlocked ? Math.min(1f, rgb[2] + 0.15f) : rgb[2], ringA);

        // locked/needs-points badge
        if (!unlocked && !avail && !wrongCls && r >= 7) {
            drawTex(g, LOCK, cx + r * 0.62f, cy + r * 0.62f, Math.max(6, r * 0.75f),
                    0.85f, 0.9f, 0.95f, 0.9f);
        }
        // A free, currently available equipment node gets a yellow "!" above it to flag it as
        // claimable.
        if (n.cost == 0 && "equipment".equals(n.kind) && avail && r >= 7) {
            centeredText(g, Component.literal("!"), cx, cy - r - 9, 0.8f, 0xFFFFE070);
        }
        g.pose().popPose();
    }

    /**
     * Hubs use the class color, and exclusive nodes use the class color pushed 25% toward white.
     * Every other node is colored by kind, with unknown kinds green, or teal when grouped as
     * minor.
     */
    private int kindColor(ClassDefs.RpgClass cls, ClassDefs.Node n) {
        if (n.isHub()) return cls.colorInt();
        if (n.exclusive) return blend(cls.colorInt(), 0xFFFFFF, 0.25f);
        return switch (n.kind) {
            case "skill" -> 0x5AA9FF;
            case "perk" -> 0xF59E5B;
            case "equipment" -> 0xD7DEE8;
            case "capstone" -> 0xFFD54A;
            default -> "minor".equals(n.group) ? 0x8FE3C8 : 0x4ADE80;
        };
    }

    /**
     * Uses the icon of the first reward skill that resolves and returns a non-null icon. Lookup
     * exceptions are swallowed so a broken skill falls through to the next reward or to the glyph.
     */
    private ResourceLocation nodeIcon(ClassDefs.Node n) {
        for (ClassDefs.Reward r : n.rewards) {
            if (r.skill != null) {
                ManasSkill s = Requirements.skill(r.skill);
                if (s != null) try {
                    ResourceLocation ic = s.getSkillIcon();
                    if (ic != null) return ic;
                } catch (Throwable ignored) {
                }
            }
        }
        // no skill icon: fall back to a glyph for the node kind
        return tex("icons/" + (n.exclusive ? "subclass" : n.isCapstone() ? "capstone" : "minor".equals(n.group) ? "minor" : n.kind));
    }

    /**
     * Class logos are 128px textures named after the class's icon field and are drawn with
     * blitScaled.
     */
    private ResourceLocation logo(ClassDefs.RpgClass cls) {
        return tex("class/" + cls.icon);
    }

    // -- panels & text helpers ---------------------------------------------------------

    private void panel(GuiGraphics g, int x, int y, int w, int h, Component title) {
        g.fill(x, y, x + w, y + h, C_PANEL);
        g.fill(x, y, x + w, y + 14, C_HEADER);
        g.renderOutline(x, y, w, h, C_PANEL_EDGE);
        g.fill(x + 1, y + 14, x + w - 1, y + 15, C_PANEL_EDGE);
        g.drawString(font, title, x + 6, y + 3, 0xFFE8F6FA, false);
    }

    private void drawTitle(GuiGraphics g, ClassDefs.RpgClass cls) {
        Component title;
        if (cls == null) title = Component.translatable("tensura_classes.menu.choose_title");
        else if (!isOwnTree()) title = Component.translatable("tensura_classes.menu.preview_title", cls.name);
        else title = Component.translatable("tensura_classes.menu.tree_title", cls.name);
        // The title box is centered over the graph column with 10px of padding on each side. The
        // hint is drawn at 0.75 scale 11px above the bottom edge.
        int cx = graphCx();
        int tw = font.width(title) + 20;
        g.fill(cx - tw / 2, 6, cx - tw / 2 + tw, 20, 0xC00B1620);
        g.renderOutline(cx - tw / 2, 6, tw, 14, C_PANEL_EDGE);
        g.drawCenteredString(font, title, cx, 9, 0xFFFFE9B0);
        Component hint = Component.translatable("tensura_classes.menu.hint");
        g.pose().pushPose();
        g.pose().translate(cx, height - 11, 0);
        g.pose().scale(0.75f, 0.75f, 1f);
        g.drawCenteredString(font, hint, 0, 0, 0xFF7C98A0);
        g.pose().popPose();
    }

    // -- left panel: character tracker ------------------------------------------------------

    private void drawLeftPanel(GuiGraphics g, ClassDefs.RpgClass viewed, int mx, int my) {
        // The tracker panel fills the left column with a 6px margin. py tracks the next free y as
        // each block draws downward.
        int x = 6, y = 6, w = LEFT_W - 10, h = height - 12;
        PlayerClassData d = data();
        LocalPlayer player = Minecraft.getInstance().player;
        panel(g, x, y, w, h, Component.translatable("tensura_classes.menu.tracker"));
        int py = y + 20;

        ClassDefs.RpgClass cls = d.hasClass() ? ClassDefs.get(d.classId) : null;
        if (cls != null) {
            blitScaled(g, logo(cls), x + 6, py, 30, 1f);
            g.drawString(font, Component.literal(cls.name).withColor(cls.colorInt()), x + 42, py + 2, 0xFFFFFFFF, true);
            ClassDefs.Subclass sub = cls.subclass(d.subclassId);
            small(g, sub == null ? Component.translatable("tensura_classes.menu.no_subclass")
                    : Component.literal(sub.name), x + 42, py + 13, sub == null ? C_MUTED : 0xFFFFD866);
            small(g, Component.translatable("tensura_classes.menu.hit_die", cls.hit_die), x + 42, py + 21, C_MUTED);
            py += 36;

            // -- XP / level --
            g.drawString(font, Component.translatable("tensura_classes.menu.level", d.level, PlayerClassData.MAX_LEVEL),
                    x + 6, py, 0xFFFFE9B0, false);
            py += 11;
            // The XP bar shows xp over the amount needed for the current level, clamped to 0..1.
            // It is shown full at max level.
            int need = PlayerClassData.xpForLevel(d.level);
            bar(g, x + 6, py, w - 12, 6, d.level >= PlayerClassData.MAX_LEVEL ? 1f : (float) Mth.clamp(d.xp / need, 0.0, 1.0), 0xFF52D17C);
            py += 8;
            small(g, d.level >= PlayerClassData.MAX_LEVEL
                    ? Component.translatable("tensura_classes.menu.max_level")
                    : Component.translatable("tensura_classes.menu.xp", (int) d.xp, need), x + 6, py, C_MUTED);
            py += 10;
            int pts = d.availablePoints();
            g.drawString(font, Component.translatable("tensura_classes.menu.points", pts), x + 6, py,
                    pts > 0 ? 0xFF7DF0FF : C_MUTED, false);
            py += 11;
            small(g, Component.translatable("tensura_classes.menu.nodes", d.unlocked.size() - 1,
                    cls.nodes.size() - 1), x + 6, py, C_MUTED);
            py += 10;
            py = drawAffinity(g, player, d, x + 6, py, w - 12);
            py += 2;
            g.fill(x + 4, py, x + w - 4, py + 1, C_PANEL_EDGE);
            py += 4;

            // -- next trial --
            int trialLvl = -1;
            for (int l = d.level + 1; l <= PlayerClassData.MAX_LEVEL; l++) {
                if (!cls.gateFor(l).isEmpty()) {
                    trialLvl = l;
                    break;
                }
            }
            if (d.level >= PlayerClassData.MAX_LEVEL) {
                wrap(g, Component.translatable("tensura_classes.menu.pinnacle"), x + 6, py, w - 12, 0xFFFFD866);
            } else if (trialLvl < 0) {
                wrap(g, Component.translatable("tensura_classes.menu.no_trial"), x + 6, py, w - 12, C_MUTED);
            } else {
                g.drawString(font, Component.translatable("tensura_classes.menu.trial", trialLvl), x + 6, py, 0xFFFFB86B, false);
                py += 11;
                for (ClassDefs.Requirement req : cls.gateFor(trialLvl)) {
                    Requirements.Result res = Requirements.evaluate(player, d, req);
                    py = reqLine(g, res, x + 6, py, w - 12);
                    // Requirement lines stop once they come within 40px of the panel bottom,
                    // leaving room for the stacked buttons.
                    if (py > y + h - 40) break;
                }
                if (d.level + 1 < trialLvl) {
                    py += 2;
                    small(g, Component.translatable("tensura_classes.menu.trial_note"), x + 6, py, C_MUTED);
                    py += 9;
                }
            }
        } else {
            py = wrap(g, Component.translatable("tensura_classes.menu.no_class_info"), x + 6, py, w - 12, C_TEXT);
            py += 6;
            wrap(g, Component.translatable("tensura_classes.menu.no_class_tip").withStyle(ChatFormatting.GRAY),
                    x + 6, py, w - 12, C_MUTED);
        }

        // buttons anchored to the panel bottom
        int by = y + h - 18;
        buttons.add(new UiButton(x + 6, by, w - 12, 13, Component.translatable("tensura_classes.menu.back"), true,
                C_PANEL_EDGE, () -> ScreenHelper.openScreen(4)));
        buttons.add(new UiButton(x + 6, by - 16, w - 12, 13, Component.translatable("tensura_classes.menu.recenter"), true,
                C_PANEL_EDGE, this::recenter));
        if (isOwnTree() && Affinity.profile(d) != null) {
            buttons.add(new UiButton(x + 6, by - 32, w - 12, 13,
                    Component.translatable(spellbook ? "tensura_classes.menu.close_spellbook"
                            : "tensura_classes.menu.spellbook"), true,
                    0xFF4B2B7A, () -> {
                spellbook = !spellbook;
                spellScroll = 0;
            }));
        }
        if (previewClass != null) {
            buttons.add(new UiButton(x + 6, by - 32, w - 12, 13,
                    Component.translatable("tensura_classes.menu.back_to_classes"), true, 0xFF6B4B2B, () -> {
                previewClass = null;
                selected = null;
            }));
        }
    }

    /**
     * Draws a tick or cross line at 0.75 scale, with a thin progress bar when the requirement is
     * unmet but partly done. It returns the next y plus a 1px gap.
     */
    private int reqLine(GuiGraphics g, Requirements.Result res, int x, int y, int w) {
        MutableComponent prefix = Component.literal(res.met() ? "✔ " : "✘ ")
                .withStyle(res.met() ? ChatFormatting.GREEN : ChatFormatting.RED);
        MutableComponent line = Component.empty().append(prefix)
                .append(res.text().copy().withStyle(res.met() ? ChatFormatting.GRAY : ChatFormatting.WHITE));
        // The wrap width is divided by 0.75 because the text is scaled down when drawn. A 120px
        // column therefore allows 160 unscaled pixels per line.
        for (var vis : font.split(line, (int) (w / 0.75f))) {
            g.pose().pushPose();
            g.pose().translate(x, y, 0);
            g.pose().scale(0.75f, 0.75f, 1f);
            g.drawString(font, vis, 0, 0, 0xFFFFFFFF, false);
            g.pose().popPose();
            y += 8;
        }
        if (!res.met() && res.progress() > 0) {
            bar(g, x + 8, y, w - 8, 3, res.progress(), 0xFFFFB86B);
            y += 5;
        }
        return y + 1;
    }

    // -- right panel: node details ---------------------------------------------------------------------

    private void drawRightPanel(GuiGraphics g, ClassDefs.RpgClass viewed, int mx, int my) {
        // The details panel fills the right column. In the picker it describes the pinned class,
        // falling back to the hovered one.
        int x = width - RIGHT_W + 4, y = 6, w = RIGHT_W - 10, h = height - 12;

        if (viewed == null) {
            ClassDefs.RpgClass pick = ClassDefs.get(pickSelected != null ? pickSelected : hovered);
            drawClassInfo(g, pick, x, y, w, h, true);
            return;
        }

        String nid = selected != null ? selected : hovered;
        ClassDefs.Node n = nid == null ? null : viewed.byId.get(nid);
        // Hubs and empty selections show the class summary instead. It offers picking only when
        // the tree shown is not the player's own.
        if (n == null || n.isHub()) {
            drawClassInfo(g, viewed, x, y, w, h, !isOwnTree());
            return;
        }

        panel(g, x, y, w, h, Component.translatable("tensura_classes.kind." + displayKind(n)));
        PlayerClassData d = data();
        LocalPlayer player = Minecraft.getInstance().player;
        int py = y + 20;

        ResourceLocation icon = nodeIcon(n);
        float[] rrgb = rgb(kindColor(viewed, n));
        drawTex(g, NODE_FILL, x + 18, py + 12, 26, 0.06f, 0.09f, 0.12f, 1f);
        // Glyphs are tinted with the kind color at 17px. Skill icons are blitted untinted from
        // their 32px source at half scale.
        if (icon.getPath().startsWith("textures/gui/icons/")) drawTex(g, icon, x + 18, py + 12, 17, rrgb[0], rrgb[1], rrgb[2], 1f);
        else {
            g.pose().pushPose();
            g.pose().translate(x + 10, py + 4, 0);
            g.pose().scale(0.5f, 0.5f, 1f);
            g.blit(icon, 0, 0, 0, 0, 32, 32, 32, 32);
            g.pose().popPose();
        }
        drawTex(g, NODE_RING, x + 18, py + 12, 26, rrgb[0], rrgb[1], rrgb[2], 1f);
        int ty = wrap(g, Component.literal(n.name).withStyle(ChatFormatting.BOLD), x + 36, py + 2, w - 40, 0xFFFFFFFF);
        // The level and cost line goes under the wrapped name, but never higher than 14px below
        // the top of the row.
        small(g, Component.translatable("tensura_classes.menu.node_meta", n.level, n.cost), x + 36, Math.max(ty, py + 14), C_MUTED);
        py += 30;

        if (n.subclass != null && !n.subclass.isEmpty()) {
            ClassDefs.Subclass sub = viewed.subclass(n.subclass);
            if (sub != null) {
                small(g, Component.literal(sub.name), x + 6, py, 0xFFFFD866);
                py += 9;
            }
        }
        if (n.desc != null && !n.desc.isEmpty()) {
            py = wrapSmall(g, Component.literal(n.desc).withStyle(ChatFormatting.ITALIC), x + 6, py, w - 12, 0xFFB9CDD3) + 3;
        }

        small(g, Component.translatable("tensura_classes.menu.rewards"), x + 6, py, 0xFF7DF0FF);
        py += 9;
        for (ClassDefs.Reward rw : n.rewards) {
            py = wrapSmall(g, Component.literal("• ").append(RewardText.describe(rw)), x + 8, py, w - 14, 0xFFFFFFFF);
        }
        if (n.exclusive) {
            for (ClassDefs.Reward kr : n.kit) {
                py = wrapSmall(g, Component.literal("• ").append(RewardText.describe(kr)), x + 8, py, w - 14, 0xFFFFFFFF);
            }
            py = wrapSmall(g, Component.translatable("tensura_classes.menu.exclusive").withStyle(ChatFormatting.RED),
                    x + 8, py, w - 14, 0xFFFF8080);
        }
        py += 3;

        small(g, Component.translatable("tensura_classes.menu.requirements"), x + 6, py, 0xFFFFB86B);
        py += 9;
        boolean own = isOwnTree();
        // The node's level is shown as a synthetic requirement. It is met only on the player's own
        // tree when the level has been reached, with progress of 1 or 0.
        Requirements.Result lvlRes = new Requirements.Result(own && d.level >= n.level ? 1 : 0,
                Component.translatable("tensura_classes.req.level", n.level));
        py = reqLine(g, lvlRes, x + 6, py, w - 12);
        for (ClassDefs.Requirement req : n.requires) {
            if (py > y + h - 50) break;
            // Outside the player's own tree, requirements are still evaluated for their text, but
            // always shown as unmet with no progress.
            Requirements.Result res = own ? Requirements.evaluate(player, d, req)
                    : new Requirements.Result(0, Requirements.evaluate(player, d, req).text());
            py = reqLine(g, res, x + 6, py, w - 12);
        }

        if (own) {
            ClassLogic.NodeState st = ClassLogic.state(player, d, n);
            py += 2;
            small(g, Component.translatable("tensura_classes.state." + st.name().toLowerCase(Locale.ROOT)), x + 6, py,
                    st == ClassLogic.NodeState.UNLOCKED ? 0xFF52D17C : st == ClassLogic.NodeState.AVAILABLE ? 0xFF7DF0FF : 0xFFFF9C7A);
            // The unlock or claim button is shown for every state except UNLOCKED, but only
            // enabled when AVAILABLE. The server receives just the node id.
            if (st != ClassLogic.NodeState.UNLOCKED) {
                boolean enabled = st == ClassLogic.NodeState.AVAILABLE;
                Component lbl = n.cost == 0 ? Component.translatable("tensura_classes.menu.claim")
                        : Component.translatable("tensura_classes.menu.unlock", n.cost);
                String id = n.id;
                buttons.add(new UiButton(x + 6, y + h - 20, w - 12, 15, lbl, enabled,
                        n.exclusive ? 0xFF8A6A1E : 0xFF1E6A5A,
                        () -> PacketDistributor.sendToServer(new ActionPayload("unlock_node", id))));
            }
        }
    }

    /**
     * Builds the translation key suffix for the panel header: exclusive nodes read as subclass and
     * minor-group nodes as minor.
     */
    private String displayKind(ClassDefs.Node n) {
        if (n.exclusive) return "subclass";
        if ("minor".equals(n.group)) return "minor";
        return n.kind;
    }

    /**
     * Shows the class summary. When canPick is true and the player has no class, it adds preview
     * and choose buttons; otherwise it shows a reset hint.
     */
    private void drawClassInfo(GuiGraphics g, ClassDefs.RpgClass cls, int x, int y, int w, int h, boolean canPick) {
        panel(g, x, y, w, h, Component.translatable("tensura_classes.menu.class_info"));
        if (cls == null) {
            wrap(g, Component.translatable("tensura_classes.menu.pick_hint"), x + 6, y + 22, w - 12, C_MUTED);
            return;
        }
        int py = y + 20;
        blitScaled(g, logo(cls), x + 6, py, 34, 1f);
        g.drawString(font, Component.literal(cls.name).withColor(cls.colorInt()).withStyle(ChatFormatting.BOLD),
                x + 46, py + 2, 0xFFFFFFFF, true);
        small(g, Component.literal(cls.role), x + 46, py + 13, 0xFFFFD866);
        small(g, Component.translatable("tensura_classes.menu.hit_die", cls.hit_die), x + 46, py + 21, C_MUTED);
        small(g, Component.literal(cls.primary), x + 46, py + 29, C_MUTED);
        py += 42;
        py = wrapSmall(g, Component.literal(cls.desc), x + 6, py, w - 12, 0xFFC9DCE1) + 4;
        small(g, Component.translatable("tensura_classes.menu.subclasses"), x + 6, py, 0xFF7DF0FF);
        py += 9;
        for (ClassDefs.Subclass sub : cls.subclasses) {
            py = wrapSmall(g, Component.literal("◆ ").withColor(cls.colorInt())
                    .append(Component.literal(sub.name).withStyle(ChatFormatting.WHITE)), x + 8, py, w - 14, 0xFFFFFFFF);
            // Subclass lines stop 110px above the panel bottom so the signature and kit sections
            // still fit.
            if (py > y + h - 110) break;
        }
        py += 3;
        small(g, Component.translatable("tensura_classes.menu.signature"), x + 6, py, 0xFF7DF0FF);
        py += 9;
        py = wrapSmall(g, Component.literal("• ").append(RewardText.skillName(cls.signature)), x + 8, py, w - 14, 0xFFFFFFFF);
        py += 3;
        small(g, Component.translatable("tensura_classes.menu.kit"), x + 6, py, 0xFF7DF0FF);
        py += 9;
        for (ClassDefs.Reward kr : cls.kit) {
            if (py > y + h - 46) break;
            py = wrapSmall(g, Component.literal("• ").append(RewardText.describe(kr)), x + 8, py, w - 14, 0xFFFFFFFF);
        }
        // Choosing takes two clicks. The first sets a 4-second window and relabels the button as
        // confirm. A second click inside that window sends choose_class and clears the preview,
        // the pick and the window.
        if (canPick && !data().hasClass()) {
            String id = cls.id;
            if (previewClass == null) {
                buttons.add(new UiButton(x + 6, y + h - 38, w - 12, 15,
                        Component.translatable("tensura_classes.menu.preview"), true, C_PANEL_EDGE,
                        () -> {
                            previewClass = id;
                            selected = null;
                        }));
            }
            boolean confirming = System.currentTimeMillis() < confirmUntil;
            buttons.add(new UiButton(x + 6, y + h - 20, w - 12, 15,
                    confirming ? Component.translatable("tensura_classes.menu.confirm")
                            : Component.translatable("tensura_classes.menu.choose"), true,
                    confirming ? 0xFFA2551E : 0xFF8A6A1E, () -> {
                if (System.currentTimeMillis() < confirmUntil) {
                    PacketDistributor.sendToServer(new ActionPayload("choose_class", id));
                    previewClass = null;
                    pickSelected = null;
                    confirmUntil = 0;
                } else confirmUntil = System.currentTimeMillis() + 4000;
            }));
        } else if (canPick && data().hasClass()) {
            wrapSmall(g, Component.translatable("tensura_classes.menu.reset_hint"), x + 6, y + h - 26, w - 12, C_MUTED);
        }
    }

    // -- tooltip ----------------------------------------------------------------------------------------

    private void drawHoverTooltip(GuiGraphics g, ClassDefs.RpgClass viewed, int mx, int my) {
        // The tooltip is only shown when the mouse is inside the middle column, so it never
        // appears over the side panels.
        if (hovered == null || mx < LEFT_W || mx > width - RIGHT_W) return;
        List<FormattedCharSequence> lines = new ArrayList<>();
        if (viewed == null) {
            ClassDefs.RpgClass c = ClassDefs.get(hovered);
            if (c == null) return;
            lines.add(Component.literal(c.name).withColor(c.colorInt()).getVisualOrderText());
            lines.add(Component.literal(c.role).withStyle(ChatFormatting.GRAY).getVisualOrderText());
        } else {
            ClassDefs.Node n = viewed.byId.get(hovered);
            if (n == null) return;
            lines.add(Component.literal(n.name).withStyle(ChatFormatting.GOLD).getVisualOrderText());
            lines.add(Component.translatable("tensura_classes.menu.node_meta", n.level, n.cost)
                    .withStyle(ChatFormatting.DARK_GRAY).getVisualOrderText());
            for (ClassDefs.Reward rw : n.rewards) {
                // Reward descriptions wrap at 220px so long rewards do not stretch the tooltip.
                lines.addAll(font.split(RewardText.describe(rw), 220));
            }
            if (isOwnTree()) {
                ClassLogic.NodeState st = ClassLogic.state(Minecraft.getInstance().player, data(), n);
                lines.add(Component.translatable("tensura_classes.state." + st.name().toLowerCase(Locale.ROOT))
                        .withStyle(st == ClassLogic.NodeState.AVAILABLE ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY)
                        .getVisualOrderText());
            }
        }
        g.pose().pushPose();
        // Raising z to 400 keeps the tooltip above nodes, labels and logos drawn at lower depths.
        g.pose().translate(0, 0, 400);
        g.renderTooltip(font, lines, mx, my);
        g.pose().popPose();
    }

    // -- input --------------------------------------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Buttons recorded in the last render are tested first. The first one hit consumes the
        // click even when disabled, and only enabled ones play a sound and run.
        for (UiButton b : new ArrayList<>(buttons)) {
            if (b.hit(mx, my)) {
                if (b.enabled()) {
                    Minecraft.getInstance().getSoundManager().play(
                            SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    b.action().run();
                }
                return true;
            }
        }
        // Clicks that land in the side columns and miss every button go to the default handling.
        if (mx < LEFT_W || mx > width - RIGHT_W) return super.mouseClicked(mx, my, button);
        if (spellbook) return true;   // the spell panel owns clicks in its area (buttons handled above)
        // A left press starts a possible drag or pick, resolved on release. A right press clears
        // the pinned node.
        if (button == 0) {
            dragging = true;
            dragMoved = false;
            return true;
        }
        if (button == 1) {
            selected = null;
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // A release without movement counts as a click. A release after a drag only ends panning.
        if (button == 0 && dragging) {
            dragging = false;
            if (!dragMoved) {
                String hit = null;
                // Click testing uses the radius recorded in screenPos plus 3px. When circles
                // overlap, the first match in the map's iteration order wins.
                for (Map.Entry<String, float[]> e : screenPos.entrySet()) {
                    float[] p = e.getValue();
                    double dx = mx - p[0], dy = my - p[1];
                    if (dx * dx + dy * dy <= (p[2] + 3) * (p[2] + 3)) {
                        hit = e.getKey();
                        break;
                    }
                }
                ClassDefs.RpgClass viewed = viewedClass();
                // In the picker, a second click on the already pinned class opens its preview.
                // Every pick also cancels a pending choose confirmation.
                if (viewed == null) {
                    if (hit != null) {
                        if (hit.equals(pickSelected)) {
                            previewClass = hit;
                            selected = null;
                        }
                        pickSelected = hit;
                        confirmUntil = 0;
                    }
                    return true;
                }
                // In a tree, clicking empty space sets selected to null, which releases the pinned
                // node.
                selected = hit;
                return true;
            }
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (dragging && button == 0) {
            // Any movement above 0.5px in total turns the press into a drag, so a later release
            // will not pick anything.
            if (Math.abs(dx) + Math.abs(dy) > 0.5) dragMoved = true;
            panX += dx;
            panY += dy;
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (spellbook) {
            // While the book is open, the wheel scrolls its rows at 22px per notch instead of
            // zooming, floored at 0.
            spellScroll = Math.max(0, spellScroll - sy * 22);
            return true;
        }
        double old = zoom;
        // Each notch scales zoom by 1.12 or its inverse, clamped to 0.3..2.6. This range is wider
        // than the 0.35..1.6 that recenter picks from.
        zoom = Mth.clamp(zoom * (sy > 0 ? 1.12 : 1 / 1.12), 0.3, 2.6);
        // keep the point under the cursor stable
        double ocx = graphCx() + panX, ocy = graphCy() + panY;
        // Shifts the pan so the layout point under the cursor stays put. For example, going from
        // zoom 1 to 1.12 with the cursor 100px right of the origin moves panX by -12, and 1.12 ×
        // 100 - 12 keeps that point 100px from the old origin.
        panX -= (mx - ocx) * (zoom / old - 1);
        panY -= (my - ocy) * (zoom / old - 1);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Escape closes the spellbook first and is consumed, so only a second press reaches the
        // default close.
        if (key == GLFW.GLFW_KEY_ESCAPE && spellbook) {
            spellbook = false;
            return true;
        }
        if (key == GLFW.GLFW_KEY_R) {
            recenter();
            return true;
        }
        // The same key binding that opens the tree also closes it.
        if (ClientEvents.OPEN_TREE.matches(key, scan)) {
            onClose();
            return true;
        }
        if (key == GLFW.GLFW_KEY_BACKSPACE && previewClass != null) {
            previewClass = null;
            selected = null;
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    // -- elemental affinity block ---------------------------------------------------------------------

    private int drawAffinity(GuiGraphics g, LocalPlayer player, PlayerClassData d, int x, int y, int w) {
        // With no affinity, only a placeholder line is shown, taking 9px.
        if (d.affinity.isEmpty()) {
            small(g, Component.translatable("tensura_classes.menu.affinity_none"), x, y, C_MUTED);
            return y + 9;
        }
        small(g, Component.translatable("tensura_classes.menu.affinity", Affinity.name(d.affinity)), x, y, C_TEXT);
        y += 9;

        if (Affinity.isLocked(d)) {
            // elements currently available to the player
            MutableComponent elements = Component.empty();
            var unlocked = Affinity.unlocked(player, d);
            // An "ALL" entry replaces the whole element list with a single label. Otherwise the
            // names are joined with grey commas.
            if (unlocked.contains("ALL")) {
                elements.append(Component.translatable("tensura_classes.element.all").withStyle(ChatFormatting.LIGHT_PURPLE));
            } else {
                boolean first = true;
                for (String e : unlocked) {
                    if (!first) elements.append(Component.literal(", ").withStyle(ChatFormatting.GRAY));
                    elements.append(Affinity.name(e));
                    first = false;
                }
            }
            y = wrapSmall(g, Component.translatable("tensura_classes.menu.elements", elements), x, y, w, C_MUTED);

            // learned spells against the cap, plus the highest rarity allowed at this level
            var sp = Affinity.profile(d);
            // The cap on known spells depends on the profile type, the level and the spell_slots
            // perk. The rarity shown is the highest allowed at the current level.
            int max = IronsBridge.spellsKnown(sp.type, d.level, d.perk("spell_slots"));
            small(g, Component.translatable("tensura_classes.menu.spells_known", d.learnedSpells.size(), max,
                    Component.translatable("tensura_classes.rarity." + IronsBridge.rarityName(
                            IronsBridge.maxRarity(sp.type, d.level)))), x, y, 0xFFC6A8FF);
            y += 9;
        }
        return y;
    }

    // -- spellbook overlay ----------------------------------------------------------------------------

    private List<AbstractSpell> spells() {
        // The spell list is rebuilt only when the synced data version changes. A failure caches an
        // empty list, so the book shows its no-spells text until the next sync.
        if (spellCache == null || spellCacheVer != ClientHooks.version) {
            try {
                spellCache = IronsBridge.classSpells(data());
            } catch (Throwable t) {
                spellCache = List.of();
            }
            spellCacheVer = ClientHooks.version;
        }
        return spellCache;
    }

    /**
     * The spellbook: every class spell with its school, rarity and status. Clicking an available
     * spell asks the server to learn it.
     */
    private void drawSpellbook(GuiGraphics g, int mx, int my) {
        // The overlay covers the middle column below the title. Rows are 20px tall with 2px of
        // spacing.
        int x = LEFT_W + 6, y = 26, w = width - LEFT_W - RIGHT_W - 12, h = height - 34;
        PlayerClassData d = data();
        LocalPlayer player = Minecraft.getInstance().player;
        panel(g, x, y, w, h, Component.translatable("tensura_classes.menu.spellbook_title"));

        var spells = spells();
        final int rowH = 20;
        // The maximum scroll is total row height minus the visible height, floored at 0. For
        // example, 10 spells give 200px, and in a 150px view that allows 50px of scroll.
        int top = y + 18, bottom = y + h - 4, max = Math.max(0, spells.size() * rowH - (bottom - top));
        spellScroll = Math.min(spellScroll, max);
        if (spells.isEmpty()) {
            wrap(g, Component.translatable("tensura_classes.menu.no_spells"), x + 8, top + 4, w - 16, C_MUTED);
        }

        // Scissoring clips the rows to the list area while scrolling. Rows fully outside it are
        // skipped but still advance ry.
        g.enableScissor(x + 1, top, x + w - 1, bottom);
        int ry = top - (int) spellScroll;
        MutableComponent tooltip = null;
        for (var spell : spells) {
            if (ry + rowH < top || ry > bottom) {
                ry += rowH;
                continue;
            }
            var status = IronsBridge.status(player, d, spell);
            // Hover is tested against only the visible part of a row, so a half-clipped row cannot
            // be clicked through the header.
            boolean hov = mx >= x + 4 && mx < x + w - 4 && my >= Math.max(ry, top) && my < Math.min(ry + rowH - 2, bottom);
            int bg = switch (status) {
                case LEARNED -> 0x6630A060;
                case AVAILABLE -> hov ? 0x88406A8A : 0x66284A5A;
                default -> 0x44202A30;
            };
            g.fill(x + 4, ry, x + w - 4, ry + rowH - 2, bg);
            // spell icon
            try {
                g.blit(spell.getSpellIconResource(), x + 7, ry + 1, 0, 0, 16, 16, 16, 16);
            } catch (Throwable ignored) {
            }
            var school = spell.getSchoolType();
            String elem = Affinity.ofSchool(school == null ? null : school.getId());
            g.drawString(font, spell.getDisplayName(player), x + 27, ry + 1,
                    status == IronsBridge.Status.ELEMENT || status == IronsBridge.Status.RARITY ? 0xFF8A9499 : 0xFFFFFFFF, false);
            MutableComponent meta = Component.empty();
            if (school != null) meta.append(school.getDisplayName());
            meta.append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.translatable("tensura_classes.rarity." + IronsBridge.rarityName(spell.getMinRarity())));
            if (!elem.isEmpty()) {
                meta.append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(Affinity.name(elem));
            }
            small(g, meta, x + 27, ry + 11, C_MUTED);
            // status chip
            MutableComponent chip = Component.translatable("tensura_classes.spell_status." + status.name().toLowerCase(Locale.ROOT));
            int cx = x + w - 8 - (int) (font.width(chip) * 0.75f), cy = ry + 6;
            small(g, chip, cx, cy, status == IronsBridge.Status.LEARNED ? 0xFF52D17C
                    : status == IronsBridge.Status.AVAILABLE ? 0xFF7DF0FF : 0xFFFF9C7A);
            if (hov) {
                String spellId = spell.getSpellId();
                if (status == IronsBridge.Status.AVAILABLE) {
                    // An invisible button is laid over the hovered available row. mouseClicked
                    // sees it on the next click and sends learn_spell with the spell id, and the
                    // server decides the outcome.
                    buttons.add(new UiButton(x + 4, Math.max(ry, top), w - 8,
                            Math.min(ry + rowH - 2, bottom) - Math.max(ry, top), Component.empty(), true, 0,
                            () -> PacketDistributor.sendToServer(new ActionPayload("learn_spell", spellId))));
                    tooltip = Component.translatable("tensura_classes.menu.click_learn");
                } else if (status == IronsBridge.Status.ELEMENT) {
                    tooltip = Component.translatable("tensura_classes.menu.spell_locked_element", Affinity.name(elem));
                }
            }
            ry += rowH;
        }
        g.disableScissor();
        if (max > 0) {
            // The thumb height shrinks with the amount of overflow, with a minimum of 12px. With a
            // 150px track and 50px of scroll it is 150 × 150 / 200 = 112px.
            int trackH = bottom - top, barH = Math.max(12, trackH * trackH / (trackH + max));
            int barY = top + (int) ((trackH - barH) * (spellScroll / max));
            g.fill(x + w - 3, barY, x + w - 1, barY + barH, 0xFF5FB4C8);
        }
        if (tooltip != null) g.renderTooltip(font, tooltip, mx, my);
    }

    // -- sprite helpers --------------------------------------------------------------------------------------

    private static float[] rgb(int argb) {
        // Extracts only the red, green and blue bytes as 0..1 floats and ignores alpha. This lets
        // 24-bit constants and ARGB values share one path.
        return new float[]{((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f, (argb & 0xFF) / 255f};
    }

    /**
     * Mixes each channel linearly and truncates. For example, blend(0x000000, 0xFFFFFF, 0.25)
     * gives 0.25 × 255 = 63.75, which truncates to 0x3F3F3F.
     */
    private static int blend(int a, int b, float t) {
        float[] ca = rgb(a), cb = rgb(b);
        int r = (int) ((ca[0] + (cb[0] - ca[0]) * t) * 255);
        int gg = (int) ((ca[1] + (cb[1] - ca[1]) * t) * 255);
        int bl = (int) ((ca[2] + (cb[2] - ca[2]) * t) * 255);
        return (r << 16) | (gg << 8) | bl;
    }

    /**
     * Additive blending adds source color scaled by alpha onto the screen, so overlapping glows
     * brighten instead of covering each other. Turning it off restores the default blend function.
     */
    private static void additive(boolean on) {
        RenderSystem.enableBlend();
        if (on) RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        else RenderSystem.defaultBlendFunc();
    }

    /**
     * Centers a 64px sprite on (cx, cy) at the given size. It returns early for sprites under half
     * a pixel or nearly transparent, and resets the tint afterward.
     */
    private static void drawTex(GuiGraphics g, ResourceLocation tex, float cx, float cy, float size, float r, float gcol, float b, float a) {
        if (size <= 0.5f || a <= 0.01f) return;
        g.setColor(r, gcol, b, a);
        g.pose().pushPose();
        g.pose().translate(cx - size / 2, cy - size / 2, 0);
        g.pose().scale(size / 64f, size / 64f, 1f);
        g.blit(tex, 0, 0, 0, 0, 64, 64, 64, 64);
        g.pose().popPose();
        g.setColor(1, 1, 1, 1);
    }

    /** Rotating ring sprite (256px source). */
    private static void drawRotTex(GuiGraphics g, ResourceLocation tex, double cx, double cy, double size,
            float angle, float r, float gcol, float b, float a) {
        // The ring is rotated about its center, then scaled from 256px to the requested size.
        g.setColor(r, gcol, b, a);
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().mulPose(Axis.ZP.rotation(angle));
        g.pose().scale((float) size / 256f, (float) size / 256f, 1f);
        g.blit(tex, -128, -128, 0, 0, 256, 256, 256, 256);
        g.pose().popPose();
        g.setColor(1, 1, 1, 1);
    }

    /** Scale a square source texture to {@code size} GUI units at (x, y). */
    private static void blitScaled(GuiGraphics g, ResourceLocation tex, float x, float y, float size, float a) {
        // The draw is anchored at the top-left corner rather than the center, unlike drawTex.
        g.setColor(1, 1, 1, a);
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(size / 128f, size / 128f, 1f);
        g.blit(tex, 0, 0, 0, 0, 128, 128, 128, 128);
        g.pose().popPose();
        g.setColor(1, 1, 1, 1);
    }

    /**
     * Stretches the 16px beam texture along the line from (x1, y1) to (x2, y2), rotated by atan2.
     * Thickness is twice the width, at least 1px, so width 1.2 draws 2.4px. Segments shorter than
     * 0.5px are skipped.
     */
    private static void beam(GuiGraphics g, double x1, double y1, double x2, double y2, double width, int rgbInt, float alpha) {
        double dx = x2 - x1, dy = y2 - y1, len = Math.sqrt(dx * dx + dy * dy);
        if (len < 0.5) return;
        float[] c = rgb(rgbInt);
        g.setColor(c[0], c[1], c[2], alpha);
        g.pose().pushPose();
        g.pose().translate(x1, y1, 0);
        g.pose().mulPose(Axis.ZP.rotation((float) Math.atan2(dy, dx)));
        g.pose().scale((float) (len / 16.0), (float) (Math.max(1, width * 2) / 16.0), 1f);
        g.blit(BEAM, 0, -8, 0, 0, 16, 16, 16, 16);
        g.pose().popPose();
        g.setColor(1, 1, 1, 1);
    }

    /**
     * The fill fraction is clamped to 0..1, and the outline sits 1px outside the bar.
     */
    private void bar(GuiGraphics g, int x, int y, int w, int h, float frac, int color) {
        g.fill(x, y, x + w, y + h, 0xFF06121A);
        g.renderOutline(x - 1, y - 1, w + 2, h + 2, 0xFF1C3C46);
        g.fill(x, y, x + (int) (w * Mth.clamp(frac, 0, 1)), y + h, color);
    }

    /**
     * Draws text at 0.75 scale, so 9px of vertical spacing per line is enough.
     */
    private void small(GuiGraphics g, Component c, int x, int y, int color) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(0.75f, 0.75f, 1f);
        g.drawString(font, c, 0, 0, color, false);
        g.pose().popPose();
    }

    private int wrap(GuiGraphics g, Component c, int x, int y, int w, int color) {
        for (FormattedCharSequence line : font.split(c, w)) {
            g.drawString(font, line, x, y, color, false);
            y += 10;
        }
        return y;
    }

    /**
     * Draws wrapped lines at 0.75 scale, 8px apart. The wrap width is enlarged by 1/0.75 to match
     * the scaled text.
     */
    private int wrapSmall(GuiGraphics g, Component c, int x, int y, int w, int color) {
        for (FormattedCharSequence line : font.split(c, (int) (w / 0.75f))) {
            g.pose().pushPose();
            g.pose().translate(x, y, 0);
            g.pose().scale(0.75f, 0.75f, 1f);
            g.drawString(font, line, 0, 0, color, false);
            g.pose().popPose();
            y += 8;
        }
        return y;
    }

    /**
     * Draws a label centered at z 20 with a translucent dark backing, so it reads clearly over
     * beams and glows.
     */
    private void centeredText(GuiGraphics g, Component c, float cx, float cy, float scale, int color) {
        g.pose().pushPose();
        g.pose().translate(cx, cy, 20);
        g.pose().scale(scale, scale, 1f);
        int tw = font.width(c);
        g.fill(-tw / 2 - 2, -1, tw / 2 + 2, 9, 0x99050A0E);
        g.drawString(font, c, -tw / 2, 0, color, false);
        g.pose().popPose();
    }

    /**
     * Only enabled buttons highlight on hover. Disabled ones use fixed grey fill, outline and
     * text.
     */
    private void drawButton(GuiGraphics g, UiButton b, int mx, int my) {
        boolean hov = b.hit(mx, my) && b.enabled();
        int bg = b.enabled() ? b.color() : 0xFF2A3338;
        g.fill(b.x(), b.y(), b.x() + b.w(), b.y() + b.h(), hov ? brighten(bg) : bg);
        g.renderOutline(b.x(), b.y(), b.w(), b.h(), b.enabled() ? 0xFF8FD8E6 : 0xFF46555B);
        g.drawCenteredString(font, b.label(), b.x() + b.w() / 2, b.y() + (b.h() - 8) / 2, b.enabled() ? 0xFFFFFFFF : 0xFF7D8A8F);
    }

    /**
     * Adds 30 to each color channel, capped at 255, and keeps alpha. For example, 0xFF2B6B78
     * becomes 0xFF498996.
     */
    private static int brighten(int argb) {
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 30);
        int gc = Math.min(255, ((argb >> 8) & 0xFF) + 30);
        int b = Math.min(255, (argb & 0xFF) + 30);
        return (argb & 0xFF000000) | (r << 16) | (gc << 8) | b;
    }
}
