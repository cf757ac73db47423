// Stand-in of the Paper server API, written from FoMiningComp's calls.
package org.bukkit.entity;

public interface HumanEntity {
    String getName();
}
