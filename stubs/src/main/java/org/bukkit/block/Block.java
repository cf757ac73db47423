// Stand-in of the Paper server API, written from FoMiningComp's calls.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public record Block(Material getType, World getWorld) {
}
