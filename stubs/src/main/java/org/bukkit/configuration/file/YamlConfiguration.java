// Stand-in for Paper's API, not the real server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Values by dotted path ("a.b.c"), loaded from and saved to YAML. */
public class YamlConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /** An empty configuration when the file is missing or unreadable. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) return config;
        try {
            // A top level that isn't a mapping silently leaves the configuration empty here,
            // whereas Bukkit treats it as an invalid configuration and logs it at SEVERE.
            if (new Yaml().load(Files.readString(file.toPath())) instanceof Map<?, ?> map) merge(config.values, map);
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("YamlConfiguration").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public YamlConfigurationOptions options() { return options; }
    public void addDefault(String path, Object value) { put(defaults, path, value); }

    private Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    public boolean isSet(String path) { return find(values, path) != null || options.copyDefaults() && find(defaults, path) != null; }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        return find(values, path) instanceof Boolean b ? b : def;
    }

    private String saveToString() {
        Map<String, Object> out = new LinkedHashMap<>();
        if (options.copyDefaults()) merge(out, defaults);
        merge(out, values);
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        if (options.header() != null) for (String line : options.header().split("\n", -1)) text.append("# ").append(line).append('\n');
        return text.append(out.isEmpty() ? "" : new Yaml(dump).dump(out)).toString();
    }

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
        Files.writeString(file.toPath(), saveToString());
    }

    private static Object find(Map<String, Object> root, String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = map.get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> root, String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(map.get(keys[i]) instanceof Map<?, ?>)) map.put(keys[i], new LinkedHashMap<String, Object>());
            map = (Map<String, Object>) map.get(keys[i]);
        }
        if (value == null) map.remove(keys[keys.length - 1]);
        else map.put(keys[keys.length - 1], value instanceof Map<?, ?> m ? merge(new LinkedHashMap<>(), m) : value);
    }

    /** Deep-copies source into target, later values winning. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> target, Map<?, ?> source) {
        source.forEach((key, value) -> {
            if (value instanceof Map<?, ?> m) {
                Object existing = target.get(key.toString());
                merge(existing instanceof Map<?, ?> ? (Map<String, Object>) existing : child(target, key.toString()), m);
            } else target.put(key.toString(), value);
        });
        return target;
    }

    private static Map<String, Object> child(Map<String, Object> target, String key) {
        Map<String, Object> child = new LinkedHashMap<>();
        target.put(key, child);
        return child;
    }
}
