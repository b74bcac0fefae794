// Stand-in of the Bukkit API: a loaded plug-in.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();

    String getName();

    PluginDescriptionFile getDescription();
}
