// Stand-in for Paper's API, not the real server.
package io.papermc.paper.registry;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.kyori.adventure.key.Key;
import org.bukkit.Sound;

public final class RegistryKey<T> {
    /**
     * Only this stub's sounds, unlike Paper's full registry.
     */
    public static final RegistryKey<Sound> SOUND_EVENT = new RegistryKey<>(Sound.values(), Sound::key);

    final Map<Key, T> entries = new HashMap<>();

    private RegistryKey(T[] values, Function<T, Key> keyOf) {
        for (T value : values) entries.put(keyOf.apply(value), value);
    }
}
