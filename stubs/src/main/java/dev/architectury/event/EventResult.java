// Stand-in for Architectury's EventResult: pass, or interrupt with a false outcome.
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false), FALSE = new EventResult(true);
    private final boolean interrupt;

    private EventResult(boolean interrupt) { this.interrupt = interrupt; }

    public static EventResult pass() { return PASS; }

    public static EventResult interruptFalse() { return FALSE; }

    public boolean interruptsFurtherEvaluation() { return interrupt; }

    public boolean isFalse() { return interrupt; }
}
