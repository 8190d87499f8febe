// Stand-in for Tensura Evolution's StatusResetRules: a stat reset refunds every allocated point, one for one.
package com.japaeditor.tensuraevolution.core;

public final class StatusResetRules {
    private StatusResetRules() {}

    public static long refund(long[] allocations) {
        long sum = 0;
        for (long a : allocations) sum += Math.max(0, a);
        return sum;
    }
}
