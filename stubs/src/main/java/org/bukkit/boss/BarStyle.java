// Stand-in of the Paper server API, written from FoMiningComp's calls.
package org.bukkit.boss;

public enum BarStyle {
    SEGMENTED_10
}
