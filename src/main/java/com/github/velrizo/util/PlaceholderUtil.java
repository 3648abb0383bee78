package com.github.velrizo.util;

import org.bukkit.entity.Player;

/**
 * Fills the placeholders that messages and shop commands use: %player%, %price%, %item% and
 * %hearts%.
 */
public final class PlaceholderUtil {

    private PlaceholderUtil() {}

    public static String apply(String text, Player player, int price, String itemName, int hearts) {
        return text.replace("%player%", player.getName())
                .replace("%price%", String.valueOf(price))
                .replace("%item%", itemName)
                .replace("%hearts%", String.valueOf(hearts));
    }

    public static String apply(String text, String placeholder, String value) {
        return text.replace(placeholder, value);
    }
}
