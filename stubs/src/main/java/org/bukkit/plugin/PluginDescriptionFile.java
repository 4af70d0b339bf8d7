// Stand-in for Paper's API, not the real server.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;

/** What a plugin.yml says. */
public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final PluginLoadOrder load;
    private final List<Permission> permissions = new ArrayList<>();

    public PluginDescriptionFile(InputStream stream) {
        // Throws IllegalArgumentException, where Bukkit's throws InvalidDescriptionException.
        if (!(new Yaml().load(stream) instanceof Map<?, ?> yaml)) throw new IllegalArgumentException("plugin.yml is not a map");
        // The name characters are not checked here, unlike Bukkit.
        name = required(yaml, "name");
        main = required(yaml, "main");
        // A missing version gives the text null here; Bukkit rejects it.
        version = String.valueOf(yaml.get("version"));
        Object order = yaml.get("load");
        load = order == null ? PluginLoadOrder.POSTWORLD : PluginLoadOrder.valueOf(order.toString().toUpperCase(Locale.ROOT));
        if (yaml.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((node, value) -> {
                Map<?, ?> spec = value instanceof Map<?, ?> m ? m : Map.of();
                Object def = spec.get("default");
                PermissionDefault pd = def == null ? PermissionDefault.OP : PermissionDefault.getByName(def.toString());
                if (pd == null) throw new IllegalArgumentException("permission " + node + " has an unknown default: " + def);
                Object description = spec.get("description");
                // Children are not read here, unlike Bukkit.
                permissions.add(new Permission(node.toString(), description == null ? null : description.toString(), pd));
            });
        }
    }

    private static String required(Map<?, ?> yaml, String key) {
        Object value = yaml.get(key);
        if (value == null) throw new IllegalArgumentException("plugin.yml has no " + key);
        return value.toString();
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public PluginLoadOrder getLoad() { return load; }
    public List<Permission> getPermissions() { return permissions; }
    public String getFullName() { return name + " v" + version; }
}
