// Stand-in of the Paper server API, written from FoMiningComp's calls.
package org.bukkit;

public record World(String getName) {
}
