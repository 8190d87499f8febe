// Stand-in for Mysticism's IElement: a player's Tensura element, unidentified at first.
package io.github.Memoires.mysticism.storage.element;

import io.github.manasmods.tensura.ability.magic.Element;

public class IElement {
    private Element element = Element.UNIDENTIFIED;

    public Element getElement() { return element; }

    public void setElement(Element element) { this.element = element; }

    // Mysticism queues a client sync here; the client shares this storage in the stand-in world.
    public void markDirty() {}
}
