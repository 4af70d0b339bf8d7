/*
 * Maps a config record to YAML and back by reflection. read parses the file with SnakeYAML and
 * walks the record through section, which recurses into nested records and hands scalar values to
 * decode. A shared one-element flag notes whether any default was filled in. The recursive write
 * then emits the record with its @Comment lines and dumps each scalar in flow style. A missing
 * file is written from the defaults, and a file that was filled in or is older than the spec's
 * version is rewritten.
 */
package co.callavan.xlimbo.core.config;

import co.callavan.xlimbo.core.text.Message;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Reads a config record from a YAML file and writes it back with comments.
 *
 * <p>Each record component is a key in kebab-case ({@code floorY} is {@code floor-y}); a
 * nested record is a section. Missing keys take their defaults and are written back; a
 * file from an older version of the format is rewritten at the current one.
 */
public final class ConfigLoader {

    private static final String VERSION = "config-version";

    /**
     * Files written before the version key existed.
     */
    private static final int UNVERSIONED = 1;

    /**
     * One line per scalar, never folded.
     */
    private static final Yaml YAML = new Yaml(options());

    private ConfigLoader() {
    }

    /**
     * The config read, and the version of the file it was read from.
     */
    public record Result<C>(C config, int carriedFrom) {
    }

    /**
     * @throws IllegalArgumentException naming the key of a bad value, such as
     *     "world.floor-y should be a whole number"
     */
    public static <C extends Record> Result<C> read(final ConfigSpec<C> spec, final Path path) throws IOException {
        // With no file, the defaults are written out and returned with the current version as
        // carriedFrom, so a first start counts as up to date.
        if (!Files.exists(path)) {
            write(spec, spec.defaults(), path);
            return new Result<>(spec.defaults(), spec.version());
        }
        final Object loaded;
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            loaded = new Yaml().load(reader);
        } catch (final YAMLException e) {
            throw new IllegalArgumentException(path.getFileName() + " isn't valid YAML: " + e.getMessage());
        }
        // An empty file loads as null, and a top-level scalar or list is not a Map; both count as
        // having no keys, so every value falls back to its default.
        final Map<?, ?> root = loaded instanceof final Map<?, ?> map ? map : Map.of();
        // A version key that is missing or not an integer counts as 1, so a file from before the
        // key existed is rewritten.
        final int version = root.get(VERSION) instanceof final Integer number ? number : UNVERSIONED;
        // The flag is a one-element array so that recursive section calls can set it; it turns
        // true when any scalar key is absent.
        final boolean[] filled = {false};
        final C config = spec.type().cast(section(spec.type(), spec.defaults(), root, "", filled));
        // The rewrite keeps the user's values, since config holds what was read, and adds the
        // filled defaults. The returned carriedFrom is still the file's old version.
        if (filled[0] || version < spec.version()) {
            write(spec, config, path);
        }
        return new Result<>(config, version);
    }

    private static <C extends Record> void write(final ConfigSpec<C> spec, final C config, final Path path) throws IOException {
        final StringBuilder out = new StringBuilder();
        out.append("# The version of this file's layout. Leave it as it is.\n")
            .append(VERSION).append(": ").append(spec.version()).append('\n');
        write(config, "", out);
        // Creates the plugin folder on first run; toAbsolutePath ensures that getParent is not
        // null for a bare file name.
        Files.createDirectories(path.toAbsolutePath().getParent());
        Files.writeString(path, out, StandardCharsets.UTF_8);
    }

    private static Object section(final Class<?> type, final Object defaults, final Map<?, ?> keys,
                                 final String path, final boolean[] filled) {
        final RecordComponent[] components = type.getRecordComponents();
        final Object[] values = new Object[components.length];
        final Class<?>[] types = new Class<?>[components.length];
        for (int i = 0; i < components.length; i++) {
            final RecordComponent component = components[i];
            // key is the dotted path used in error messages, such as world.floor-y, while the
            // lookup in keys uses only the bare kebab name.
            final String key = path + kebab(component.getName());
            final Object fallback = get(component, defaults);
            final Object raw = keys.get(kebab(component.getName()));
            types[i] = component.getType();
            // A nested record is always built, from an empty map when its section is absent, so
            // its scalars fall back one by one and set the flag. A section present as anything
            // other than a map fails.
            if (component.getType().isRecord()) {
                if (raw != null && !(raw instanceof Map<?, ?>)) {
                    throw new IllegalArgumentException(key + " should be a section of keys");
                }
                values[i] = section(component.getType(), fallback, raw == null ? Map.of() : (Map<?, ?>) raw, key + ".", filled);
            } else if (raw == null) {
                // A key that is present with a null value also lands here, because Map.get returns
                // null in both cases.
                filled[0] = true;
                values[i] = fallback;
            } else {
                try {
                    values[i] = decode(component.getGenericType(), raw);
                } catch (final IllegalArgumentException problem) {
                    // Prefixes the dotted key, so "should be a whole number" becomes
                    // "world.floor-y should be a whole number".
                    throw new IllegalArgumentException(key + " " + problem.getMessage());
                }
            }
        }
        try {
            // The parameter types are the component types in declaration order, which is the
            // canonical constructor's signature; values were gathered in the same order.
            return type.getDeclaredConstructor(types).newInstance(values);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object decode(final Type type, final Object raw) {
        // Only an Integer passes: a quoted "64" loads as a String and 64.0 loads as a Double, so
        // both are rejected.
        if (type == int.class) {
            if (raw instanceof final Integer number) {
                return number;
            }
            throw new IllegalArgumentException("should be a whole number");
        }
        if (type == boolean.class) {
            if (raw instanceof final Boolean bool) {
                return bool;
            }
            throw new IllegalArgumentException("should be true or false");
        }
        // Any List component is read as a list of strings; each item goes through text, so an item
        // 5 becomes "5".
        if (type instanceof final ParameterizedType list && list.getRawType() == List.class) {
            if (raw instanceof final List<?> items) {
                return items.stream().map(ConfigLoader::text).toList();
            }
            throw new IllegalArgumentException("should be a list, such as [one, two]");
        }
        if (type == String.class) {
            return text(raw);
        }
        if (type == Message.class) {
            return Message.of(text(raw));
        }
        if (type == Material.class) {
            final Material material = Material.matchMaterial(text(raw));
            if (material == null) {
                throw new IllegalArgumentException("isn't a block, such as minecraft:stone");
            }
            return material;
        }
        // Every other type needs a public static CODEC field. A missing field raises
        // IllegalStateException, which section does not prefix with the key.
        return codec((Class<?>) type).decode(raw);
    }

    private static String text(final Object raw) {
        // Any scalar is accepted through toString, so true becomes "true"; only maps and lists are
        // refused.
        if (raw instanceof Map<?, ?> || raw instanceof List<?>) {
            throw new IllegalArgumentException("should be text");
        }
        return raw.toString();
    }

    @SuppressWarnings("unchecked")
    private static Codec<Object> codec(final Class<?> type) {
        try {
            // get(null) reads the static field; the unchecked cast assumes the codec handles this
            // type.
            return (Codec<Object>) type.getField("CODEC").get(null);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " has no CODEC to read it with", e);
        }
    }

    private static void write(final Object record, final String indent, final StringBuilder out) {
        for (final RecordComponent component : record.getClass().getRecordComponents()) {
            final Comment comment = component.getAnnotation(Comment.class);
            // A blank line separates top-level keys; nested keys follow one another with no gap.
            if (indent.isEmpty()) {
                out.append('\n');
            }
            if (comment != null) {
                for (final String line : comment.value()) {
                    out.append(indent).append("# ").append(line).append('\n');
                }
            }
            final Object value = get(component, record);
            out.append(indent).append(kebab(component.getName())).append(':');
            if (value instanceof Record) {
                out.append('\n');
                write(value, indent + "  ", out);
            } else {
                // Each scalar is dumped on its own and stripped of the trailing newline. With flow
                // style and unlimited width, a list comes out on one line, such as [hub].
                out.append(' ').append(YAML.dump(encode(value)).strip()).append('\n');
            }
        }
    }

    private static Object encode(final Object value) {
        if (value instanceof Message) {
            return value.toString();
        }
        if (value instanceof final Material material) {
            // The namespaced key, such as minecraft:barrier, which matchMaterial accepts on the
            // next read.
            return material.getKey().toString();
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof List<?>) {
            return value;
        }
        return codec(value.getClass()).encode(value);
    }

    private static Object get(final RecordComponent component, final Object record) {
        try {
            return component.getAccessor().invoke(record);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * {@code spawnRadius} becomes {@code spawn-radius}.
     */
    private static String kebab(final String name) {
        // A hyphen goes before each capital that follows a lowercase letter or digit, so
        // cleanupIntervalSeconds becomes cleanup-interval-seconds; a run of capitals after the
        // first stays joined.
        return name.replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase(Locale.ROOT);
    }

    private static DumperOptions options() {
        final DumperOptions options = new DumperOptions();
        // Flow style keeps a list on its key's line, and the width and split settings stop long
        // messages from wrapping.
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.FLOW);
        options.setWidth(Integer.MAX_VALUE);
        options.setSplitLines(false);
        return options;
    }
}
