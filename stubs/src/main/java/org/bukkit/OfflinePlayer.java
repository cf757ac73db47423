// Stand-in of the Paper server API, written from FoMiningComp's calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    /** Null when the server has never seen this player. */
    String getName();
}
