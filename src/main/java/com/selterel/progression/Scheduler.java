/*
 * Delays Runnables by server ticks. later() records an absolute due tick as now plus the delay,
 * and tick(), driven each server tick by ProgEvents, removes and runs every job that is due. Both
 * methods lock the class.
 */
package com.selterel.progression;

import com.selterel.SelteRel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.MinecraftServer;

/** Tiny server-tick job queue. */
public final class Scheduler {
    private Scheduler() {}

    private record Job(long at, Runnable run) {}

    private static final List<Job> JOBS = new ArrayList<>();

    public static synchronized void later(MinecraftServer server, int delayTicks, Runnable run) {
        JOBS.add(new Job(server.getTickCount() + delayTicks, run));
    }

    static synchronized void tick(MinecraftServer server) {
        if (JOBS.isEmpty()) return;
        // Due jobs are removed first and run afterwards, so a job that calls later() never touches
        // the list mid-iteration, and jobs it adds wait until a following tick.
        List<Job> due = new ArrayList<>();
        Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            Job j = it.next();
            if (j.at() <= server.getTickCount()) {
                due.add(j);
                it.remove();
            }
        }
        for (Job j : due) {
            // A failing job is logged at debug level and the remaining due jobs still run.
            try { j.run().run(); } catch (Throwable ex) { SelteRel.LOGGER.debug("job failed", ex); }
        }
    }
}
