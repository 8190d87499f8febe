/*
 * Queues tasks to run a number of server ticks later. Timing uses its own static counter, which
 * advances once per server tick.
 */
package com.selterel.logic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Simple per-server-tick delayed-task queue (no external scheduler dependency). */
public final class Scheduler {
    /**
     * at is the counter value at which the task runs.
     */
    private record Task(long at, Runnable run) {}

    private static final List<Task> TASKS = new ArrayList<>();
    private static long tick = 0;

    private Scheduler() {}

    public static synchronized void schedule(MinecraftServer server, int delayTicks, Runnable run) {
        // Delays below 1 become 1, so a task never runs in the tick it was queued: with the
        // counter at 100, a delay of 20 runs when it reaches 120.
        TASKS.add(new Task(tick + Math.max(1, delayTicks), run));
    }

    @SubscribeEvent
    public static void onStop(ServerStoppedEvent event) {
        // Pending tasks are dropped; the counter is not reset.
        synchronized (Scheduler.class) { TASKS.clear(); }
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        // Due tasks are collected under the lock and run after it is released, so a task that
        // schedules another does not change the list during iteration, and a throwing task does
        // not stop the rest.
        List<Runnable> due = new ArrayList<>();
        synchronized (Scheduler.class) {
            tick++;
            for (var it = TASKS.iterator(); it.hasNext(); ) {
                Task t = it.next();
                if (t.at() <= tick) { due.add(t.run()); it.remove(); }
            }
        }
        for (Runnable r : due) {
            try { r.run(); } catch (Throwable ignored) {}
        }
    }
}
