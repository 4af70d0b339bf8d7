// Stand-in for Paper's API, not the real server.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(true, false), CAVE_AIR(true, false), VOID_AIR(true, false),
    STONE, GRASS_BLOCK, DIRT, BEDROCK, BARRIER, GLASS, OAK_LEAVES, TNT, PISTON, DISPENSER, REDSTONE_WIRE,
    SAND(false, true), RED_SAND(false, true), GRAVEL(false, true), ANVIL(false, true),
    WHITE_CONCRETE_POWDER(false, true),
    WATER, LAVA, FIRE, SOUL_FIRE, END_PORTAL_FRAME,
    ENDER_EYE, BUCKET, WATER_BUCKET, LAVA_BUCKET, POWDER_SNOW_BUCKET, PIG_SPAWN_EGG, ZOMBIE_SPAWN_EGG,
    DIAMOND, ARMOR_STAND, ITEM_FRAME;

    private final boolean air;
    private final boolean gravity;

    Material() {
        this(false, false);
    }

    Material(boolean air, boolean gravity) {
        this.air = air;
        this.gravity = gravity;
    }

    public boolean isAir() { return air; }
    public boolean hasGravity() { return gravity; }
    public NamespacedKey getKey() { return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT)); }

    // Takes "stone", "STONE" or "minecraft:stone"; null for an unknown name.
    public static Material matchMaterial(String name) {
        // Unlike Bukkit, spaces aren't turned into underscores and other symbols aren't dropped. A
        // null name throws NullPointerException here, not IllegalArgumentException.
        String upper = name.toUpperCase(Locale.ROOT);
        if (upper.startsWith("MINECRAFT:")) upper = upper.substring("MINECRAFT:".length());
        for (Material material : values()) {
            if (material.name().equals(upper)) return material;
        }
        return null;
    }
}
