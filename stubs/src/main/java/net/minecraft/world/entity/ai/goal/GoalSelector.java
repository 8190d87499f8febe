// Stand-in for Minecraft's GoalSelector: prioritized goals; each tick stops the ones that cannot go on, starts usable ones whose controls are free, ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> locks = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public void removeGoal(Goal goal) { removeAllGoals(g -> g == goal); }

    public void removeAllGoals(Predicate<Goal> filter) {
        goals.removeIf(w -> {
            if (!filter.test(w.getGoal())) return false;
            w.stop();
            return true;
        });
        locks.values().removeIf(w -> !w.isRunning());
    }

    public Stream<WrappedGoal> getAvailableGoals() { return goals.stream(); }

    public Stream<WrappedGoal> getRunningGoals() { return goals.stream().filter(WrappedGoal::isRunning); }

    /**
     * Vanilla honors disabled control flags. This stub stops, starts and ticks every eligible goal
     * on each call.
     */
    public void tick() {
        for (WrappedGoal w : List.copyOf(goals)) if (w.isRunning() && !w.canContinueToUse()) w.stop();
        locks.values().removeIf(w -> !w.isRunning());
        for (WrappedGoal w : List.copyOf(goals)) {
            if (w.isRunning() || !free(w) || !w.canUse()) continue;
            for (Goal.Flag f : w.getFlags()) {
                WrappedGoal held = locks.put(f, w);
                if (held != null && held != w) held.stop();
            }
            w.start();
        }
        for (WrappedGoal w : List.copyOf(goals)) if (w.isRunning()) w.tick();
    }

    private boolean free(WrappedGoal w) {
        for (Goal.Flag f : w.getFlags()) {
            WrappedGoal held = locks.get(f);
            if (held != null && held.isRunning() && !held.canBeReplacedBy(w)) return false;
        }
        return true;
    }
}
