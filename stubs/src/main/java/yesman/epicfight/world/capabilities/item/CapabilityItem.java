// Stand-in for Epic Fight's CapabilityItem: an item's Epic Fight weapon category (EMPTY for none).
package yesman.epicfight.world.capabilities.item;

public class CapabilityItem {
    public static final CapabilityItem EMPTY = new CapabilityItem(WeaponCategories.NOT_WEAPON);
    private final WeaponCategories category;

    public CapabilityItem(WeaponCategories category) { this.category = category; }

    public boolean isEmpty() { return this == EMPTY; }

    public WeaponCategories getWeaponCategory() { return category; }

    public enum WeaponCategories { NOT_WEAPON, AXE, FIST, GREATSWORD, SWORD, UCHIGATANA, TACHI, LONGSWORD, SPEAR, TRIDENT, DAGGER }
}
