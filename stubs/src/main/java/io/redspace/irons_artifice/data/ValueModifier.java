// Stand-in for Iron's Artifice's ValueModifier: an amount added to or multiplying a shot value.
package io.redspace.irons_artifice.data;

public record ValueModifier(double amount, Operation operation, Type type) {
    public enum Operation { ADD, MULTIPLY_TOTAL }

    public enum Type { BENEFICIAL }
}
