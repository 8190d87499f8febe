package com.selterel.progression.party;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * The money — Tensura's own coins, by id ({@code minecraft:emerald} if absent).
 */
public final class Wallet {
    private Wallet() {}

    private static final String[] COINS = {
            "tensura:bronze_coin", "tensura:silver_coin", "tensura:gold_coin", "tensura:stellar_gold_coin"
    };
    /**
     * Parallel to COINS by index. Each coin is worth ten of the one before it.
     */
    private static final long[] VALUE = {1, 10, 100, 1000};

    private static net.minecraft.world.item.Item coin(int i) {
        // An id that isn't registered resolves to air, which tensuraCoins tests for.
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(COINS[i]));
    }

    private static boolean tensuraCoins() {
        // If Tensura's silver coin item is registered, coins are ours; else fall back.
        return coin(1) != net.minecraft.world.item.Items.AIR;
    }

    /** Total coin value in the player's inventory. */
    public static long balance(ServerPlayer p) {
        // In the fallback, one emerald is worth 10 coin-value.
        if (!tensuraCoins()) return p.getInventory().countItem(net.minecraft.world.item.Items.EMERALD) * 10L;
        long total = 0;
        for (int i = 0; i < COINS.length; i++) {
            total += (long) p.getInventory().countItem(coin(i)) * VALUE[i];
        }
        return total;
    }

    /** Deduct {@code amount} coin-value. False (and no charge) if they can't afford it.
     *  Makes change: spends smaller coins first and returns any overshoot in the largest
     *  coins that fit, so paying 7 bronze from a silver coin hands back 3 bronze. */
    public static boolean pay(ServerPlayer p, long amount) {
        // Creative players and non-positive amounts always succeed and leave the inventory
        // untouched.
        if (p.isCreative() || amount <= 0) return true;
        if (balance(p) < amount) return false;
        if (!tensuraCoins()) {
            // emerald fallback — take enough (ceil), we don't do granular change without Tensura coins
            remove(p, net.minecraft.world.item.Items.EMERALD, (int) Math.ceil(amount / 10.0));
            return true;
        }
        // 1) take what's needed, smallest denomination first
        long need = amount;
        for (int i = 0; i < COINS.length && need > 0; i++) {
            net.minecraft.world.item.Item c = coin(i);
            // Takes at most ceil(need/value) of this coin. For example, need 27 with 4 bronze
            // takes 4 bronze, then 3 silver, leaving need at -7. The balance check guarantees need
            // ends at or below 0.
            long canUse = Math.min(p.getInventory().countItem(c), (need + VALUE[i] - 1) / VALUE[i]);
            if (canUse > 0) { remove(p, c, (int) canUse); need -= canUse * VALUE[i]; }
        }
        // 2) return the overshoot as the largest coins that fit, leftovers in smaller ones
        long change = -need;
        for (int i = COINS.length - 1; i >= 0 && change > 0; i--) {
            // Greedy split. For example, change 93 returns 9 silver and 3 bronze.
            int n = (int) (change / VALUE[i]);
            if (n > 0) {
                net.minecraft.world.item.ItemStack out = new net.minecraft.world.item.ItemStack(coin(i), n);
                // Coins that don't fit in the inventory are dropped at the player.
                if (!p.getInventory().add(out)) p.drop(out, false);
                change -= (long) n * VALUE[i];
            }
        }
        return true;
    }

    private static void remove(ServerPlayer p, net.minecraft.world.item.Item item, int amount) {
        // Shrinks stacks in slot order until the amount is met.
        for (int i = 0; i < p.getInventory().getContainerSize() && amount > 0; i++) {
            var s = p.getInventory().getItem(i);
            if (s.is(item)) {
                int take = Math.min(amount, s.getCount());
                s.shrink(take);
                amount -= take;
            }
        }
    }

    /** A human string like "3 silver, 2 bronze". */
    public static String format(long value) {
        // Rounds up to match what pay takes.
        if (!tensuraCoins()) return (long) Math.ceil(value / 10.0) + " emerald(s)";
        StringBuilder sb = new StringBuilder();
        String[] names = {"bronze", "silver", "gold", "stellar gold"};
        // Largest coin first. For example, 1234 gives "1 stellar gold, 2 gold, 3 silver, 4
        // bronze". Zero or a negative value gives "free".
        for (int i = COINS.length - 1; i >= 0; i--) {
            long n = value / VALUE[i];
            if (n > 0) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(n).append(' ').append(names[i]);
                value -= n * VALUE[i];
            }
        }
        return sb.length() == 0 ? "free" : sb.toString();
    }
}
