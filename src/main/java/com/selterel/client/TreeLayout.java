package com.selterel.client;

import com.selterel.data.ClassDefs.Node;
import com.selterel.data.ClassDefs.RpgClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Radial layout of a class's node tree.
 *
 * <p>The hub sits at the center, core nodes on a ring around it, minor nodes just outside and
 * gear nodes just inside that ring. Each subclass is a pie sector further out: its prerequisite
 * tree grows outward, one ring per depth, and the leaf count splits the sector angle, so every
 * leaf gets its own slot and each parent sits at the mean angle of its children.
 */
public final class TreeLayout {

    /** Geometry of one laid-out node: position, node radius and angle. */
    public static final class Pos {
        public final double x, y, r, angle;
        Pos(double x, double y, double r, double angle) { this.x = x; this.y = y; this.r = r; this.angle = angle; }
    }

    public final Map<String, Pos> pos = new LinkedHashMap<>();
    public final List<String[]> edges = new ArrayList<>();
    public final Map<String, Double> sectorAngle = new HashMap<>();
    public double coreRadius;
    public double subRadius;
    public double extent;

    /**
     * rc.nodes must contain a hub node, or the hub lookup below fails; if there are several, the
     * last one wins.
     */
    public TreeLayout(RpgClass rc) {
        List<Node> cores = new ArrayList<>(), minors = new ArrayList<>(), gears = new ArrayList<>();
        Map<String, List<Node>> bySub = new LinkedHashMap<>();
        Node hub = null;
        for (Node n : rc.nodes) {
            if (n.isHub()) hub = n;
            else if ("core".equals(n.group)) cores.add(n);
            else if ("minor".equals(n.group)) minors.add(n);
            else if ("gear".equals(n.group)) gears.add(n);
            else if ("subclass".equals(n.group))
                bySub.computeIfAbsent(n.subclass, k -> new ArrayList<>()).add(n);
        }
        // The hub sits at the origin with node radius 26.
        pos.put(hub.id, new Pos(0, 0, 26, 0));

        int cc = cores.size();
        // Each core gets about 62 units of circumference, at least radius 128: 10 cores give 98.7,
        // so 128; 16 cores give 158.
        coreRadius = Math.max(128, cc * 62 / (2 * Math.PI));
        Map<String, Double> coreAngle = new HashMap<>();
        for (int i = 0; i < cc; i++) {
            // Angle 0 points right; with screen y growing down, -PI/2 is the top and increasing
            // angle runs clockwise.
            double a = -Math.PI / 2 + 2 * Math.PI * i / cc; // clockwise from 12 o'clock
            Node n = cores.get(i);
            coreAngle.put(n.id, a);
            pos.put(n.id, new Pos(Math.cos(a) * coreRadius, Math.sin(a) * coreRadius, n.isCapstone() ? 15 : 12, a));
        }

        // Minor nodes sit just outside the core ring at their parent's angle, fanned alternately to either side.
        Map<String, Integer> minorUsed = new HashMap<>();
        for (Node n : minors) {
            // A parentless node hangs off the hub, which has no entry in coreAngle, so it sits at
            // angle 0.
            String pr = n.parents.isEmpty() ? hub.id : n.parents.get(0);
            double pa = coreAngle.getOrDefault(pr, 0d);
            int idx = minorUsed.merge(pr, 1, Integer::sum) - 1;
            int rank = (idx + 1) / 2;
            // idx 0, 1, 2, 3, 4 give offsets 0, +0.16, -0.16, +0.32, -0.32.
            double ang = pa + (idx == 0 ? 0 : (idx % 2 == 1 ? 1 : -1) * 0.16 * rank);
            double rr = coreRadius + 38;
            // Minors are recorded so gears processed after them can use a minor as parent.
            coreAngle.put(n.id, ang);
            pos.put(n.id, new Pos(Math.cos(ang) * rr, Math.sin(ang) * rr, 9, ang));
        }

        // Gear nodes sit just inside the core ring, stepped clockwise from their parent's angle.
        Map<String, Integer> gearUsed = new HashMap<>();
        for (Node n : gears) {
            String pr = n.parents.isEmpty() ? hub.id : n.parents.get(0);
            int idx = gearUsed.merge(pr, 1, Integer::sum) - 1;
            double pa = coreAngle.getOrDefault(pr, 0d);
            // idx 0 sits at +0.12, idx 1 at +0.36, and so on.
            double ang = pa + 0.12 + 0.24 * idx;
            double rr = coreRadius - 38;
            pos.put(n.id, new Pos(Math.cos(ang) * rr, Math.sin(ang) * rr, 9, ang));
        }

        // Subclass sectors: radial tree with leaf-count angle allocation.
        int subCount = bySub.size();
        // The first subclass ring lies outside the minors, which sit at coreRadius + 38.
        subRadius = coreRadius + 92;
        double ringRadius = subRadius;
        int sector = 0;
        for (Map.Entry<String, List<Node>> e : bySub.entrySet()) {
            // Sector midpoints split the circle evenly: with 4 subclasses they sit 90 degrees
            // apart, starting 45 degrees past the top.
            double mid = -Math.PI / 2 + 2 * Math.PI * (sector + 0.5) / subCount;
            double span = 2 * Math.PI / subCount * 0.78; // use 78% of the sector, leaving gaps between sectors
            sectorAngle.put(e.getKey(), mid);
            List<Node> nodes = e.getValue();
            Map<String, Node> ids = new HashMap<>();
            for (Node n : nodes) ids.put(n.id, n);
            Map<String, List<Node>> kids = new LinkedHashMap<>();
            Node root = null;
            for (Node n : nodes) {
                String parent = null;
                // Only a parent inside the same subclass counts as the tree parent; a node with
                // none is the root, and the last such node wins.
                for (String pid : n.parents) if (ids.containsKey(pid)) { parent = pid; break; }
                if (parent == null) root = n; else kids.computeIfAbsent(parent, k -> new ArrayList<>()).add(n);
            }
            // If every node has an in-sector parent, the first node is the root.
            if (root == null) root = nodes.get(0);

            Map<String, Integer> leaves = new HashMap<>();
            countLeaves(root, kids, leaves);
            int total = leaves.get(root.id);
            // Each leaf slot is span / total: with 4 sectors the span is about 1.225 rad, so 3
            // leaves get about 0.408 rad each.
            double start = mid - span / 2, arc = span / Math.max(1, total);
            Map<String, Double> angle = new HashMap<>();
            Map<String, Integer> depth = new HashMap<>();
            // The one-element cursor is shared through the recursion, so leaves fill slots left to
            // right in child order.
            place(root, 0, kids, leaves, angle, depth, new double[]{start}, arc);

            for (Node n : nodes) {
                // Nodes not reached from the root keep depth 0 and the sector midline.
                int d = depth.getOrDefault(n.id, 0);
                double a = angle.getOrDefault(n.id, mid);
                if (total == 1) a = mid; // a single-leaf sector stays on its midline
                // Shift deeper nodes and zigzag alternate depths off the radial line.
                a += d * 0.11 + (d > 0 ? (d % 2 == 1 ? 0.045 : -0.045) : 0);
                // Each depth adds 50 units of radius.
                double rr = subRadius + d * 50;
                ringRadius = Math.max(ringRadius, rr);
                // Exclusive nodes are largest, then capstones and nodes costing 2 or more.
                double nr = n.exclusive ? 16 : (n.isCapstone() || n.cost >= 2) ? 14 : 12;
                pos.put(n.id, new Pos(Math.cos(a) * rr, Math.sin(a) * rr, nr, a));
            }
            sector++;
        }
        // 40 units of margin beyond the outermost ring.
        extent = ringRadius + 40;

        // An edge is kept only when both ends were laid out; edges between groups, such as core to
        // subclass, are included.
        for (Node n : rc.nodes)
            for (String pid : n.parents)
                if (pos.containsKey(pid) && pos.containsKey(n.id)) edges.add(new String[]{pid, n.id});
    }

    /**
     * Writes each subtree's leaf count into out; a childless node counts as 1.
     */
    private static int countLeaves(Node n, Map<String, List<Node>> kids, Map<String, Integer> out) {
        List<Node> ch = kids.get(n.id);
        int total = 0;
        if (ch == null || ch.isEmpty()) total = 1;
        else for (Node c : ch) total += countLeaves(c, kids, out);
        out.put(n.id, total);
        return total;
    }

    private static void place(Node n, int depth, Map<String, List<Node>> kids, Map<String, Integer> leaves,
                              Map<String, Double> angle, Map<String, Integer> depthOut, double[] cursor, double arc) {
        depthOut.put(n.id, depth);
        List<Node> ch = kids.get(n.id);
        if (ch == null || ch.isEmpty()) {
            // A leaf sits at the center of its slot.
            angle.put(n.id, cursor[0] + arc / 2);
            cursor[0] += arc;
            return;
        }
        double sum = 0;
        for (Node c : ch) {
            place(c, depth + 1, kids, leaves, angle, depthOut, cursor, arc);
            sum += angle.get(c.id);
        }
        // A parent sits at the mean angle of its children.
        angle.put(n.id, sum / ch.size());
    }

    /** Class-picker slots: the first 12 classes ring the center, the rest form an offset outer ring. */
    public static Map<String, double[]> classPicker(Collection<RpgClass> all) {
        Map<String, double[]> out = new LinkedHashMap<>();
        List<RpgClass> list = new ArrayList<>(all);
        int inner = Math.min(12, list.size());
        for (int i = 0; i < list.size(); i++) {
            boolean iInner = i < inner;
            int count = iInner ? inner : list.size() - inner;
            int idx = iInner ? i : i - inner;
            // Outer slots are shifted by half a slot: 16 classes give 12 inner at 30-degree steps
            // and 4 outer at 90-degree steps, offset 45 degrees.
            double a = -Math.PI / 2 + 2 * Math.PI * idx / count + (iInner ? 0 : Math.PI / Math.max(1, count));
            double rr = iInner ? 120 : 205;
            out.put(list.get(i).id, new double[]{Math.cos(a) * rr, Math.sin(a) * rr, a});
        }
        return out;
    }
}
