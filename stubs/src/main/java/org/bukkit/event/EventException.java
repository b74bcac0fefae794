// Stand-in of the Bukkit API: thrown when a listener fails.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }
}
