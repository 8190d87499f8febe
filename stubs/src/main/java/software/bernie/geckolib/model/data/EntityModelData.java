// Stand-in for GeckoLib's EntityModelData: an entity's sitting/child state and head turn (degrees) for this frame.
package software.bernie.geckolib.model.data;

public record EntityModelData(boolean isSitting, boolean isChild, float netHeadYaw, float headPitch) {}
