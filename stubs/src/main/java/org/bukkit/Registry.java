// Stand-in for Paper's API, not the real server.
package org.bukkit;

import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

public interface Registry<T> {
    @Nullable T get(Key key);
}
