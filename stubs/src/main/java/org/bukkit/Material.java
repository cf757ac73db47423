// Stand-in of the Paper server API, written from FoMiningComp's calls: the materials the plug-in names.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR,
    ARROW,
    BARRIER,
    CLOCK,
    COAL_ORE,
    COBBLESTONE,
    COMPASS,
    COPPER_BLOCK,
    COPPER_ORE,
    DEEPSLATE,
    DEEPSLATE_COAL_ORE,
    DEEPSLATE_COPPER_ORE,
    DEEPSLATE_DIAMOND_ORE,
    DEEPSLATE_EMERALD_ORE,
    DEEPSLATE_GOLD_ORE,
    DEEPSLATE_IRON_ORE,
    DIAMOND_ORE,
    DIAMOND_PICKAXE,
    EMERALD_BLOCK,
    EMERALD_ORE,
    GOLD_BLOCK,
    GOLD_ORE,
    GRAY_DYE,
    GRAY_STAINED_GLASS_PANE,
    IRON_BLOCK,
    IRON_ORE,
    IRON_PICKAXE,
    LAPIS_BLOCK,
    LIME_CANDLE,
    LIME_CONCRETE,
    LIME_DYE,
    NAME_TAG,
    RED_CANDLE,
    RED_CONCRETE,
    STONE;

    /** The material of that name in any case, or null for an unknown name. */
    public static Material matchMaterial(String name) {
        // No "minecraft:" prefix or whitespace handling here, unlike Bukkit.
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    public boolean isAir() {
        return this == AIR;
    }
}
