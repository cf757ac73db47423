// Stand-in of the Paper server API, written from FoMiningComp's calls.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public record InventoryView(Player getPlayer, Inventory getTopInventory) {
}
