// Stand-in for Iron's Artifice's gun definition: the base value of each shot component.
package io.redspace.irons_artifice.gun;

import io.redspace.irons_artifice.data.ShotComponents;
import java.util.Map;

public record Gun(Map<ShotComponents, Double> baseProfile) {}
