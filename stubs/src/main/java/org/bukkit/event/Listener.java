// Stand-in of the Paper server API, written from FoMiningComp's calls.
package org.bukkit.event;

public interface Listener {
}
