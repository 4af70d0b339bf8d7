// Stand-in for Paper's API, not the real server.
package org.bukkit;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    /**
     * No check on the characters, unlike Bukkit, which rejects invalid ones.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    @Override public boolean equals(Object other) {
        return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + key.hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
