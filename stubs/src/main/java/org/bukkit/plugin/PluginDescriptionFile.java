// Stand-in of the Bukkit API: what plugin.yml says of a plug-in; adventure-platform-bukkit reads the name.
package org.bukkit.plugin;

public class PluginDescriptionFile {
    private final String name;

    public PluginDescriptionFile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
