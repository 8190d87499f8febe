/*
 * Sends a request to play a named action clip on one entity's morphed model. The codec writes the
 * entity id as a variable-length int and then the clip name as a UTF-8 string. Network registers
 * the payload as server-to-client and passes both fields to ClientHooks.onMorphAction.
 */
package com.selterel.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Plays a morph action clip on an entity's morphed model for other players. */
public record MorphActionPayload(int entityId, String clip) implements CustomPacketPayload {
    /**
     * Both sides must use the same channel id. The namespace is written out here rather than taken
     * from Prog.rl.
     */
    public static final Type<MorphActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_classes", "morph_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MorphActionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MorphActionPayload::entityId,
            ByteBufCodecs.STRING_UTF8, MorphActionPayload::clip,
            MorphActionPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
