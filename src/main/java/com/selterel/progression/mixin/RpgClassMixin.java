package com.selterel.progression.mixin;

import com.selterel.data.ClassDefs;
import com.selterel.progression.level.ProgressionRules;
import com.selterel.progression.rpg.ClassStats;
import com.selterel.progression.rpg.Rpg;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Adjusts the tier gate of an RPG class: a line_ep requirement in EP-driven mode, plus the rpg_stat band. */
@Mixin(value = ClassDefs.RpgClass.class, remap = false)
public abstract class RpgClassMixin {

    @Shadow(remap = false) public String id;

    /**
     * In EP-driven mode the gate becomes a {@code line_ep} requirement for the tier followed by the
     * original requirements without the {@code ep} ones. When the RPG stats are loaded, the class's
     * primary stat requirement for the tier is added, and the secondary one when its value is positive.
     */
    @Inject(method = "gateFor", at = @At("RETURN"), cancellable = true, remap = false)
    private void selteRel$statGate(int tier, CallbackInfoReturnable<List<ClassDefs.Requirement>> cir) {
        // A null gate is treated as empty, so the code below never sees null.
        List<ClassDefs.Requirement> vanilla =
                cir.getReturnValue() == null ? List.of() : cir.getReturnValue();
        List<ClassDefs.Requirement> out = vanilla;

        // The ep requirements are dropped because line_ep takes their place, and line_ep comes
        // first in the list.
        if (ProgressionRules.get().ep_driven_levels) {
            out = new ArrayList<>();
            ClassDefs.Requirement stage = new ClassDefs.Requirement();
            stage.type = "line_ep";
            stage.count = tier;
            out.add(stage);
            for (ClassDefs.Requirement r : vanilla) {
                if (r != null && !"ep".equals(r.type)) out.add(r);
            }
            // Set here so the EP-mode list is still returned when the RPG stats are not loaded
            // below.
            cir.setReturnValue(out);
        }

        if (!Rpg.loaded()) return;
        // stat[0] and stat[1] must line up with prof[0] (primary) and prof[1] (secondary).
        int[] stat = ClassStats.gate(tier); // [primary, secondary] values for this tier
        String[] prof = ClassStats.profile(id);
        if (stat == null || prof == null) return;

        out = new ArrayList<>(out); // copy: the returned list may be immutable
        out.add(selteRel$req(prof[0], stat[0]));
        // A tier whose secondary value is 0 gates on the primary stat alone.
        if (stat[1] > 0) out.add(selteRel$req(prof[1], stat[1]));
        cir.setReturnValue(out);
    }

    private static ClassDefs.Requirement selteRel$req(String id, int value) {
        ClassDefs.Requirement r = new ClassDefs.Requirement();
        r.type = "rpg_stat";
        r.id = id;
        r.value = String.valueOf(value);
        return r;
    }
}
