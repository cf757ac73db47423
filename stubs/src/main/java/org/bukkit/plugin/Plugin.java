// Stand-in of the Paper server API, written from FoMiningComp's calls.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();
}
