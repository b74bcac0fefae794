// Stand-in of the Bukkit API: the order in which listeners see an event, first to last.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, NORMAL, MONITOR
}
