/*
 * Prepares chat text for a Bukkit server. `colorize` rewrites each "#RRGGBB" run into the legacy
 * section-sign hex sequence and then translates '&' color codes. `smallCaps` lowercases the text
 * and swaps each letter for its entry in a static lookup table. Both return an empty string for
 * null or empty input. The class holds no other state: the table is filled once in the static
 * initializer and only read afterwards.
 */
package me.norrerio.foMiningComp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;

public final class ColorUtil {
    /**
     * Needs '#' plus exactly six hex digits, so "#1234567" matches only "#123456" and the trailing
     * "7" stays as plain text.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("#[a-fA-F0-9]{6}");
    /**
     * Keys are the lowercase letters a to z only, which is why smallCaps lowercases its input
     * before each lookup.
     */
    private static final Map<Character, String> SMALL_CAPS = new HashMap<>();

    static {
        SMALL_CAPS.put('a', "ᴀ");
        SMALL_CAPS.put('b', "ʙ");
        SMALL_CAPS.put('c', "ᴄ");
        SMALL_CAPS.put('d', "ᴅ");
        SMALL_CAPS.put('e', "ᴇ");
        SMALL_CAPS.put('f', "ꜰ");
        SMALL_CAPS.put('g', "ɢ");
        SMALL_CAPS.put('h', "ʜ");
        SMALL_CAPS.put('i', "ɪ");
        SMALL_CAPS.put('j', "ᴊ");
        SMALL_CAPS.put('k', "ᴋ");
        SMALL_CAPS.put('l', "ʟ");
        SMALL_CAPS.put('m', "ᴍ");
        SMALL_CAPS.put('n', "ɴ");
        SMALL_CAPS.put('o', "ᴏ");
        SMALL_CAPS.put('p', "ᴘ");
        SMALL_CAPS.put('q', "ǫ");
        SMALL_CAPS.put('r', "ʀ");
        SMALL_CAPS.put('s', "ꜱ");
        SMALL_CAPS.put('t', "ᴛ");
        SMALL_CAPS.put('u', "ᴜ");
        SMALL_CAPS.put('v', "ᴠ");
        SMALL_CAPS.put('w', "ᴡ");
        SMALL_CAPS.put('x', "x");
        SMALL_CAPS.put('y', "ʏ");
        SMALL_CAPS.put('z', "ᴢ");
    }

    private ColorUtil() {
    }

    public static String colorize(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }
        Matcher matcher = HEX_PATTERN.matcher(input);
        StringBuilder builder = new StringBuilder();
        while (matcher.find()) {
            // Drops the leading '#', so toLegacyHex receives just the six digits.
            String color = matcher.group().substring(1);
            // The replacement holds only '§', 'x' and hex digits, so appendReplacement finds none
            // of its special '$' or '\' characters in it.
            matcher.appendReplacement(builder, toLegacyHex(color));
        }
        matcher.appendTail(builder);
        // '&' translation runs after the hex rewrite, so both styles can be mixed in one string.
        return ChatColor.translateAlternateColorCodes('&', builder.toString());
    }

    public static String smallCaps(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        // Locale.ROOT keeps letters like 'I' mapping to 'i' under every server locale. Characters
        // with no table entry, such as digits, spaces and '&', pass through unchanged.
        for (char character : input.toLowerCase(Locale.ROOT).toCharArray()) {
            String mapped = SMALL_CAPS.get(character);
            result.append(mapped != null ? mapped : character);
        }
        return result.toString();
    }

    // Turns "RRGGBB" into the legacy "§x§R§R§G§G§B§B" hex color sequence
    private static String toLegacyHex(String raw) {
        StringBuilder out = new StringBuilder("§x");
        // Digit case is kept, so "FF0000" yields "§x§F§F§0§0§0§0".
        for (char c : raw.toCharArray()) {
            out.append('§').append(c);
        }
        return out.toString();
    }
}
