// Stand-in for Paper's API, not the real server.
package org.bukkit;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.Keyed;

// A few vanilla sound events, enough for the sound registry to tell real names from misspelled ones.
public enum Sound implements Keyed {
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup"),
    ENTITY_PLAYER_LEVELUP("entity.player.levelup"),
    ENTITY_ENDERMAN_TELEPORT("entity.enderman.teleport"),
    ENTITY_ITEM_PICKUP("entity.item.pickup"),
    ENTITY_VILLAGER_NO("entity.villager.no"),
    BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"),
    BLOCK_NOTE_BLOCK_BELL("block.note_block.bell"),
    BLOCK_ENDER_CHEST_OPEN("block.ender_chest.open"),
    BLOCK_BEACON_ACTIVATE("block.beacon.activate"),
    BLOCK_BEACON_DEACTIVATE("block.beacon.deactivate"),
    BLOCK_PORTAL_TRAVEL("block.portal.travel"),
    UI_BUTTON_CLICK("ui.button.click"),
    UI_TOAST_CHALLENGE_COMPLETE("ui.toast.challenge_complete");

    private final Key key;

    Sound(String name) {
        key = Key.key(Key.MINECRAFT_NAMESPACE, name);
    }

    @Override public Key key() { return key; }
}
