/*
 * Tells clients which form an entity is morphed into, so that they render it that way. The payload
 * is sent server-to-client. Network passes the id and form string to ClientHooks.onMorph on the
 * client's main thread.
 */
package com.selterel.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Morph state changed (others copy it for rendering). */
public record MorphPayload(int entityId, String form) implements CustomPacketPayload {
    public static final Type<MorphPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_classes", "morph"));
    /**
     * The order of fields in composite sets the wire order. The id is encoded first and the form
     * second, and decoding rebuilds the record through the canonical constructor in that same
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MorphPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MorphPayload::entityId,
            ByteBufCodecs.STRING_UTF8, MorphPayload::form,
            MorphPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
