/*
 * Network payload carrying two UTF-8 strings, an action name and its argument, under the id
 * tensura_classes:action.
 */
package com.selterel.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A player action from the class tree screen (choose_class, unlock_node, learn_spell, sync). */
public record ActionPayload(String action, String arg) implements CustomPacketPayload {
    public static final Type<ActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_classes", "action"));
    /**
     * Writes action, then arg, and reads them back in the same order into the constructor, so both
     * fields must keep this order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ActionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ActionPayload::action,
            ByteBufCodecs.STRING_UTF8, ActionPayload::arg,
            ActionPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
