/*
 * Scroll item that resets its user's class on the server, refusing with a chat message when the
 * user has no class. A successful use spends one scroll unless the player can build instantly.
 */
package com.selterel.item;

import com.selterel.logic.ClassLogic;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Resets the user's class like /rpgclass reset (kits stay claimed); one scroll per use. */
public class ClassResetScrollItem extends Item {

    public ClassResetScrollItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client only success is reported; all checks and the reset happen on the server.
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.success(stack);
        if (!ClassLogic.data(sp).hasClass()) {
            sp.displayClientMessage(Component.translatable("tensura_classes.msg.no_class"), false);
            return InteractionResultHolder.fail(stack);
        }
        ClassLogic.reset(sp, true);
        // Players with instant build keep the scroll.
        if (!sp.getAbilities().instabuild) stack.shrink(1);
        sp.displayClientMessage(Component.translatable("tensura_classes.msg.reset"), false);
        return InteractionResultHolder.consume(stack);
    }
}
