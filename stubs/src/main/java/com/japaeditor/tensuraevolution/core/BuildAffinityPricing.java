// Stand-in for Tensura Evolution's BuildAffinityPricing: an entry's SP price, 1% off per point in its stat theme (up to 25%), 20% off for a race born with it, 50% more for other races.
package com.japaeditor.tensuraevolution.core;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class BuildAffinityPricing {
    private BuildAffinityPricing() {}

    public record Quote(int baseCost, int finalCost, String theme, long affinityPoints, int discountPercent,
                        int racialDiscountPercent, int intrinsicSurchargePercent) {}

    public static Quote quote(Player player, SkillCatalog.Entry entry) {
        long points = StatusData.stat(player, entry.theme());
        int discount = (int) Math.min(25, Math.max(0, points));
        boolean exclusive = RaceIntrinsicRules.isRaceExclusiveCandidate(entry.id());
        boolean lineage = exclusive && player instanceof ServerPlayer sp && RaceIntrinsicRules.belongsToLineage(sp, entry.id());
        int racial = lineage ? 20 : 0, surcharge = exclusive && !lineage ? 50 : 0;
        int cost = (int) Math.ceil(entry.cost() * Math.max(0, 100 - discount - racial + surcharge) / 100.0);
        return new Quote(entry.cost(), cost, entry.theme().name(), points, discount, racial, surcharge);
    }
}
