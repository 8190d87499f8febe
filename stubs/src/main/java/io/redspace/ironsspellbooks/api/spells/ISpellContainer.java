// Stand-in for Iron's Spells' ISpellContainer: the spell (and level) an item such as a scroll carries.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.registries.ComponentRegistry;
import net.minecraft.world.item.ItemStack;

public interface ISpellContainer {
    static ISpellContainer createScrollContainer(AbstractSpell spell, int level, ItemStack stack) {
        ISpellContainer container = new Scroll(spell, level);
        stack.set(ComponentRegistry.SPELL_CONTAINER, container);
        return container;
    }

    static ISpellContainer get(ItemStack stack) { return stack.get(ComponentRegistry.SPELL_CONTAINER); }

    record Scroll(AbstractSpell spell, int level) implements ISpellContainer {}
}
