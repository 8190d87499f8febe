package com.selterel.logic;

import com.selterel.data.PlayerClassData;

import java.util.function.Supplier;

/** Client-side view of the local player's class data. */
public final class ClientAccess {

    private ClientAccess() {
    }

    /** Replaced on the client with a reader of the locally synced data. */
    public static Supplier<PlayerClassData> CLIENT = () -> null;

    /**
     * Returns null until CLIENT is replaced; callers must handle null.
     */
    public static PlayerClassData data() {
        return CLIENT.get();
    }
}
