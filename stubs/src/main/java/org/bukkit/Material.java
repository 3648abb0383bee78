// Stand-in for Paper's API: org.bukkit.Material, the materials the plug-in and its shops.yml name
// and a few more. Tools and weapons stack to 1, ender pearls to 16, the rest to 64.
package org.bukkit;

public enum Material {
    AIR(64, false),
    WATER(64, false),
    STONE,
    OAK_LOG,
    CHEST,
    CRAFTING_TABLE,
    BLACK_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE,
    LIME_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE,
    WRITABLE_BOOK,
    REDSTONE,
    EMERALD,
    DIAMOND,
    IRON_INGOT,
    PAPER,
    ARROW,
    RED_DYE,
    NETHER_STAR,
    GOLDEN_APPLE,
    COOKED_BEEF,
    BREAD,
    ENDER_PEARL(16, true),
    TOTEM_OF_UNDYING(1, true),
    BOW(1, true),
    IRON_SWORD(1, true),
    DIAMOND_SWORD(1, true),
    NETHERITE_SWORD(1, true),
    DIAMOND_PICKAXE(1, true),
    DIAMOND_AXE(1, true);

    private final int maxStackSize;
    private final boolean item;

    Material() {
        this(64, true);
    }

    Material(int maxStackSize, boolean item) {
        this.maxStackSize = maxStackSize;
        this.item = item;
    }

    public int getMaxStackSize() { return maxStackSize; }

    /** Air and blocks such as water are not items a player can hold. */
    public boolean isItem() { return item; }
}
