// Stand-in for Iron's Spells' CastResult: whether a spell can be cast.
package io.redspace.ironsspellbooks.api.spells;

public record CastResult(Type type) {
    public enum Type { SUCCESS, FAILURE }

    public boolean isSuccess() { return type == Type.SUCCESS; }
}
