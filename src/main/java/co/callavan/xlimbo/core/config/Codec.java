package co.callavan.xlimbo.core.config;

/**
 * Turns a config value into {@code T} and back. A type that offers a
 * {@code public static final Codec CODEC} is read and written through it.
 */
public interface Codec<T> {

    /**
     * @throws IllegalArgumentException with what the value should be, such as "should be a sound name"
     */
    T decode(Object raw);

    Object encode(T value);
}
