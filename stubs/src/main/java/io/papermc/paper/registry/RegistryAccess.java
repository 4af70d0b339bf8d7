// Stand-in for Paper's API, not the real server.
package io.papermc.paper.registry;

import org.bukkit.Registry;

public interface RegistryAccess {
    static RegistryAccess registryAccess() {
        return new RegistryAccess() {
            @Override public <T> Registry<T> getRegistry(RegistryKey<T> key) { return key.entries::get; }
        };
    }

    <T> Registry<T> getRegistry(RegistryKey<T> key);
}
