// Stand-in for Minecraft's CreativeModeTab: a tab built from a title, an icon and an item generator.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private CreativeModeTab() {}

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        /**
         * Title, icon and displayItems are ignored and the generator never runs, while Minecraft's
         * builder keeps them.
         */
        public Builder title(Component t) { return this; }

        public Builder icon(Supplier<ItemStack> i) { return this; }

        public Builder displayItems(DisplayItemsGenerator g) { return this; }

        public CreativeModeTab build() { return new CreativeModeTab(); }
    }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }

    public record ItemDisplayParameters() {}
}
