package com.selterel.client.anim;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a model cube is, and so where a clip moves it. Cubes are classified by their names alone.
 */
public enum Role {
    ROOT, BODY, HEAD, JAW, ARM_R, ARM_L, FORE_R, FORE_L,
    LEG_R, LEG_L, SHIN_R, SHIN_L, TAIL,
    WING_R, WING_L,
    /**
     * Cubes that no clip moves.
     */
    NONE;

    /** Quadruped leg names: front/back, left/right, and an optional lower segment. */
    private static final Pattern QUAD = Pattern.compile("leg_?([fb])([lr])(_shin|_lower)?");

    /** Whether this role is the body or one of the arm and leg segments. */
    public boolean limb() {
        return switch (this) {
            case BODY, ARM_R, ARM_L, FORE_R, FORE_L,
                    LEG_R, LEG_L, SHIN_R, SHIN_L -> true;
            default -> false;
        };
    }

    /** The segment one step down: the forearm under an arm, the shin under a leg. */
    public Role lower() {
        return switch (this) { case ARM_R -> FORE_R; case ARM_L -> FORE_L;
            case LEG_R -> SHIN_R; case LEG_L -> SHIN_L;
            default -> NONE; };
    }

    /** The same role on the other side; unsided roles map to themselves. */
    public Role mirror() {
        return switch (this) {
            case ARM_R -> ARM_L;   case ARM_L -> ARM_R;
            case FORE_R -> FORE_L; case FORE_L -> FORE_R;
            case LEG_R -> LEG_L;   case LEG_L -> LEG_R;
            case SHIN_R -> SHIN_L; case SHIN_L -> SHIN_R;
            case WING_R -> WING_L; case WING_L -> WING_R;
            default -> this;
        };
    }

    /** Which side a cube name is on: +1 right, -1 left, 0 none. */
    static int side(String n) {
        // Whole words are checked before single-letter tokens.
        if (n.contains("right")) return 1;
        if (n.contains("left")) return -1;
        // A lone "r" between underscores, at the start, or before a digit or the end, as in
        // "r_leg" or "arm_r".
        if (n.matches(".*(^|_)r(_|\\d|$).*") || n.endsWith("_r")) return 1;
        if (n.matches(".*(^|_)l(_|\\d|$).*") || n.endsWith("_l")) return -1;
        return 0;
    }

    public static Role classify(String cube) {
        return classify(cube, 0);
    }

    /**
     * Classifies a cube by name. {@code defaultSide} is used for wings, arms and legs whose name
     * carries no side.
     */
    public static Role classify(String cube, int defaultSide) {
        String n = cube.toLowerCase(Locale.ROOT);
        // Decorations, markers and rotation helper cubes are not bones.
        if (n.startsWith("deco_") || n.startsWith("marker") || n.startsWith("__") || n.startsWith("cube_r")) return NONE;
        // Names ending in _r plus digits, such as "arm_r1", are rotation helpers and are never
        // bones.
        if (n.matches(".*_r\\d+$")) return NONE;

        Matcher quad = QUAD.matcher(n);
        // Checked before head, body and side rules, so a quadruped leg name never reaches them.
        if (quad.matches()) {
            boolean front = quad.group(1).equals("f");
            boolean right = quad.group(2).equals("r");
            boolean lower = quad.group(3) != null;
            if (front) {
                return lower ? (right ? FORE_R : FORE_L) : (right ? ARM_R : ARM_L);
            }
            return lower ? (right ? SHIN_R : SHIN_L) : (right ? LEG_R : LEG_L);
        }

        if (n.equals("head") || n.equals("_head") || n.equals("bipedhead")
                || (n.endsWith("_head") && !n.contains("hand"))) return HEAD;
        if (n.equals("jaw") || n.endsWith("_jaw") || n.equals("lowerjaw") || n.equals("chin")) return JAW;
        if (n.equals("body") || n.equals("torso") || n.equals("chest") || n.equals("upperbody")
                || n.equals("bipedbody") || n.equals("body_2") || n.equals("waist")) return BODY;
        if (n.startsWith("tail")) return TAIL;

        int side = side(n);
        // Only wing, leg, arm and thigh names borrow the default side. Any other name without a
        // side is NONE.
        if (side == 0 && (n.contains("wing") || n.contains("leg") || n.contains("arm") || n.contains("thigh"))) {
            side = defaultSide;
        }
        if (side == 0) return NONE;

        boolean front = n.contains("front") || n.contains("fore_leg") || n.startsWith("fleg");
        boolean hind = n.contains("back_leg") || n.contains("hind") || n.contains("rear");
        boolean right = side > 0;

        // Membrane, fore, hand and web pieces of a wing are not the wing bone.
        if (n.contains("wing") && !n.contains("_mem") && !n.contains("fore") && !n.contains("hand")
                && !n.contains("web")) return right ? WING_R : WING_L;
        if (n.contains("forearm") || (n.contains("lower") && n.contains("arm")) || n.contains("elbow")) {
            return right ? FORE_R : FORE_L;
        }
        // "armor" and "armour" contain "arm" but are not arms.
        if (n.contains("arm") && !n.contains("armor") && !n.contains("armour")) return right ? ARM_R : ARM_L;
        if (n.contains("shin") || n.contains("calf") || (n.contains("lower") && n.contains("leg"))
                || n.contains("knee") || n.contains("downleg")) return right ? SHIN_R : SHIN_L;
        // A quadruped's front legs take the arm roles.
        if (front && n.contains("leg")) return right ? ARM_R : ARM_L;
        if (hind && n.contains("leg")) return right ? LEG_R : LEG_L;
        // Feet, and names with neither leg nor thigh, are NONE. Every remaining leg or thigh name
        // becomes the upper leg.
        if ((!n.contains("leg") && !n.contains("thigh")) || n.contains("foot")) return NONE;
        return right ? LEG_R : LEG_L;
    }
}
