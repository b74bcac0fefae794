// Stand-in of the Bukkit API: something that happened on the server, handed to listeners.
package org.bukkit.event;

public abstract class Event {
}
