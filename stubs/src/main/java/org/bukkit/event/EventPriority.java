// Stand-in of the Paper server API, written from FoMiningComp's calls: handlers run in this order.
package org.bukkit.event;

public enum EventPriority {
    NORMAL,
    MONITOR
}
