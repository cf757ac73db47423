// Stand-in of the Paper server API, written from FoMiningComp's calls.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES
}
