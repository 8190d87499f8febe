/*
 * Carries a player's whole class and level state as one CompoundTag from server to client. Network
 * hands the tag to ClientHooks.onSync on the client's main thread.
 */
package com.selterel.net;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Sync of a player's class/level state (CompoundTag). */
public record SyncPayload(CompoundTag tag) implements CustomPacketPayload {
    public static final Type<SyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_classes", "sync"));
    /**
     * The tag is encoded as NBT in one piece. The codec does not filter or check its keys, so the
     * sender decides what it holds.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, SyncPayload::tag,
            SyncPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
