/*
 * Turns ampersand-coded text into Adventure components with italics switched off, or into plain
 * text with the codes removed, both through one shared static serializer.
 */
package com.github.velrizo.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class ColorUtil {

    private static final LegacyComponentSerializer SERIALIZER =
            LegacyComponentSerializer.legacyAmpersand();

    private ColorUtil() {}

    public static Component colorize(String text) {
        // Null or empty input gives an empty component instead of being parsed.
        if (text == null || text.isEmpty()) return Component.empty();
        return SERIALIZER.deserialize(text).decoration(TextDecoration.ITALIC, false);
    }

    public static String strip(String text) {
        // Null input gives an empty string.
        if (text == null) return "";
        return PlainTextComponentSerializer.plainText().serialize(SERIALIZER.deserialize(text));
    }
}
