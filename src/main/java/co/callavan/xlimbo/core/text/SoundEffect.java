package co.callavan.xlimbo.core.text;

import co.callavan.xlimbo.core.config.Codec;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.util.Locale;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.key.InvalidKeyException;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;

/**
 * A sound an operator can name in the config: {@code entity.experience_orb.pickup} or
 * {@code entity.experience_orb.pickup 1 1.2} (name, then volume, then pitch).
 *
 * <p>Nothing at all means no sound.
 */
public final class SoundEffect {

    /**
     * No sound.
     */
    public static final SoundEffect NONE = new SoundEffect("", null);

    public static final Codec<SoundEffect> CODEC = new Codec<>() {
        @Override
        public SoundEffect decode(final Object raw) {
            // Goes through toString, so a bare number or other scalar in the config is parsed like
            // text.
            return SoundEffect.parse(raw.toString());
        }

        @Override
        public Object encode(final SoundEffect value) {
            return value.text;
        }
    };

    private final String text;
    // Null for no sound.
    private final Sound sound;

    private SoundEffect(final String text, final Sound sound) {
        this.text = text;
        this.sound = sound;
    }

    public static SoundEffect parse(final String raw) {
        // Example: "  Entity.Experience_Orb.Pickup 1 1.2 " gives ["entity.experience_orb.pickup",
        // "1", "1.2"].
        final String[] parts = raw.trim().toLowerCase(Locale.ROOT).split("\\s+");
        // A blank input splits to a single empty part, so this is true only when nothing was
        // written.
        if (parts[0].isEmpty()) {
            return NONE;
        }
        if (parts.length > 3) {
            throw new IllegalArgumentException("should be a sound name, then optionally a volume and a pitch");
        }

        final Key key;
        try {
            // A name without a namespace takes Adventure's default "minecraft" namespace.
            key = Key.key(parts[0]);
        } catch (final InvalidKeyException e) {
            throw new IllegalArgumentException("isn't a sound name, such as block.ender_chest.open");
        }

        // Both bounds are inclusive. Volume and pitch default to 1 when left out.
        final float volume = parts.length > 1 ? number(parts[1], 0f, 10f, "a volume from 0 to 10") : 1f;
        final float pitch = parts.length > 2 ? number(parts[2], 0.5f, 2f, "a pitch from 0.5 to 2") : 1f;
        // Keeps the trimmed text in its original case, so encode and equals use what the operator
        // wrote. Plays on the BLOCK source unless the two-argument play is used.
        return new SoundEffect(raw.trim(), Sound.sound(key, Sound.Source.BLOCK, volume, pitch));
    }

    private static float number(final String text, final float min, final float max, final String should) {
        try {
            final float value = Float.parseFloat(text);
            // NaN fails both comparisons, so it is refused like an out-of-range value.
            if (value >= min && value <= max) {
                return value;
            }
        } catch (final NumberFormatException ignored) {
        }
        // Reached both for text that is not a number and for a number outside the range.
        throw new IllegalArgumentException("should have " + should + " after the name");
    }

    /**
     * Whether Minecraft knows this sound. The Adventure {@link Key} only checks that the
     * name is a well-formed namespace:path, so a misspelled sound parses fine and then
     * fails to play. Only call this once Minecraft's own registry is populated.
     */
    public boolean isKnown() {
        // NONE plays nothing, so it never counts as unknown.
        if (this.sound == null) {
            return true;
        }
        try {
            return RegistryAccess.registryAccess().getRegistry(RegistryKey.SOUND_EVENT).get(this.sound.name()) != null;
        } catch (final RuntimeException | LinkageError e) {
            // An unavailable registry counts as known.
            return true;
        }
    }

    public boolean isNone() {
        return this.sound == null;
    }

    public void play(final Audience audience) {
        if (this.sound != null) {
            // Emitter.self plays the sound at the listener.
            audience.playSound(this.sound, Sound.Emitter.self());
        }
    }

    /**
     * Play on the given source instead of the parsed one, so it follows that volume slider.
     */
    public void play(final Audience audience, final Sound.Source source) {
        if (this.sound != null) {
            audience.playSound(Sound.sound(this.sound).source(source).build(), Sound.Emitter.self());
        }
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof SoundEffect effect && this.text.equals(effect.text);
    }

    @Override
    public int hashCode() {
        return this.text.hashCode();
    }

    @Override
    public String toString() {
        return this.text;
    }
}
