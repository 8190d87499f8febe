package com.selterel.progression.mixin;

import com.selterel.data.ClassDefs;
import com.selterel.progression.rpg.ClassStats;
import com.selterel.progression.rpg.Rpg;

import java.util.ArrayList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After the class defs load, adds rpg_stat requirements to each class's subclass root nodes and
 * capstones, so the GUI prerequisite panel and the unlock gate read the same requirements.
 *  <ul>
 *    <li>a subclass root node needs that subclass's secondary stat;</li>
 *    <li>a capstone needs the class's primary stat and its subclass's secondary stat.</li>
 *  </ul>
 * Nothing is added when the RPG stats aren't loaded, when a class has no stat profile, or when a
 * node already carries an rpg_stat requirement.
 */
@Mixin(value = ClassDefs.class, remap = false)
public abstract class ClassDefsMixin {

    /**
     * Runs at the tail of load, once every class, node and subclass is in place. A node that
     * already holds an rpg_stat requirement is skipped, so running this twice over the same nodes
     * adds nothing.
     */
    @Inject(method = "load", at = @At("TAIL"), remap = false)
    private static void selteRel$statNodes(CallbackInfo ci) {
        if (!Rpg.loaded()) return;
        for (ClassDefs.RpgClass c : ClassDefs.CLASSES.values()) {
            String[] prof = ClassStats.profile(c.id);
            if (prof == null || c.nodes == null) continue;
            for (ClassDefs.Node n : c.nodes) {
                boolean firstNode = false;
                if (c.subclasses != null) {
                    for (ClassDefs.Subclass sc : c.subclasses) {
                        if (n.id.equals(sc.root)) { firstNode = true; break; } // root node of a subclass
                    }
                }
                // Only subclass roots and capstones get stat requirements. A node that is both
                // counts as a root and gets only the secondary stat.
                if (!firstNode && !n.isCapstone()) continue;
                // An existing rpg_stat requirement wins: nothing is added to that node, whatever
                // the data defines.
                if (n.requires != null && n.requires.stream().anyMatch(r -> "rpg_stat".equals(r.type))) continue;
                // Copy the list before adding to it.
                n.requires = n.requires == null ? new ArrayList<>() : new ArrayList<>(n.requires);
                if (firstNode) {
                    // Subclass root: needs that subclass's secondary stat.
                    n.requires.add(selteRel$req(ClassStats.secondary(c.id, n.subclass), ClassStats.SUBCLASS_SECONDARY));
                } else {
                    // Capstone: needs the primary stat and the subclass's secondary stat.
                    n.requires.add(selteRel$req(prof[0], ClassStats.CAPSTONE_PRIMARY));
                    // prof[0] is the class's primary stat; the secondary comes from the node's own
                    // subclass.
                    n.requires.add(selteRel$req(ClassStats.secondary(c.id, n.subclass), ClassStats.CAPSTONE_SECONDARY));
                }
            }
        }
    }

    /** Builds an rpg_stat requirement for the given stat at the given value. */
    private static ClassDefs.Requirement selteRel$req(String id, int value) {
        ClassDefs.Requirement r = new ClassDefs.Requirement();
        r.type = "rpg_stat";
        r.id = id;
        r.value = String.valueOf(value);
        return r;
    }
}
