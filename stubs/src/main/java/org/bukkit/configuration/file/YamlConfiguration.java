// Stand-in of the Bukkit API: a configuration read from and written to YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    /** A missing or unreadable file gives an empty configuration, as on a real server. */
    public static YamlConfiguration loadConfiguration(File file) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                if (new Yaml().load(reader) instanceof Map<?, ?> loaded) {
                    map = withStringKeys(loaded);
                }
            } catch (Exception e) {
                System.err.println("Cannot load " + file + ": " + e);
            }
        }
        return new YamlConfiguration(map);
    }

    private static Map<String, Object> withStringKeys(Map<?, ?> loaded) {
        Map<String, Object> map = new LinkedHashMap<>();
        loaded.forEach((key, value) -> map.put(String.valueOf(key),
                value instanceof Map<?, ?> nested ? withStringKeys(nested) : value));
        return map;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Bukkit creates missing parent folders before it writes. Here a missing folder makes
        // opening the writer throw an IOException.
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(map, writer);
        }
    }
}
