package com.github.velrizo.util;

import java.util.Base64;

import org.bukkit.inventory.ItemStack;

/**
 * Turns a whole stack, meta included, into the Base64 text stored as "data" in shops.yml, and
 * back.
 */
public final class ItemSerializer {

    private ItemSerializer() {}

    public static String toBase64(ItemStack item) {
        return Base64.getEncoder().encodeToString(item.serializeAsBytes());
    }

    /**
     * Text that does not decode to a stack gives null.
     */
    public static ItemStack fromBase64(String data) {
        try {
            return ItemStack.deserializeBytes(Base64.getDecoder().decode(data));
        } catch (Exception e) {
            return null;
        }
    }
}
