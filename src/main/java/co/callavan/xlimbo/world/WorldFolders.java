package co.callavan.xlimbo.world;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Per-world folder bookkeeping: name validation, marker handling and deletion guards.
 */
final class WorldFolders {

    static final String MARKER = "xlimbo.dat";
    /**
     * The lookahead rejects names made only of dots, such as "." and "..", which would resolve
     * outside the root.
     */
    private static final Pattern PLAIN_NAME = Pattern.compile("(?!\\.+$)[A-Za-z0-9_.-]+");

    private WorldFolders() {}

    /** Folder names become path elements — letters, digits, '_', '.' and '-' only, and never all dots. */
    static boolean isPlainName(String name) {
        return name != null && PLAIN_NAME.matcher(name).matches();
    }

    /** The level folder for a prepared world, or null when the name is outside the safe character set. */
    static Path folder(String name, Path root, String worldDir) {
        if (!isPlainName(name)) return null;
        Path dims = root.resolve(worldDir).resolve("dimensions");
        // With a dimensions directory present the name is lowercased, so "Lobby" maps to
        // dimensions/minecraft/lobby.
        return Files.isDirectory(dims)
                ? dims.resolve("minecraft").resolve(name.toLowerCase(Locale.ROOT))
                : root.resolve(name);
    }

    /** An existing, non-empty level folder. */
    static boolean hasWorld(Path folder) {
        if (!Files.isDirectory(folder)) return false;
        try (Stream<Path> s = Files.list(folder)) {
            return s.findAny().isPresent();
        } catch (IOException e) {
            return true; // unreadable; assume something is there
        }
    }

    /** Carries our marker file. */
    static boolean isOurs(Path folder) {
        return Files.isRegularFile(folder.resolve(MARKER));
    }

    static String readShape(Path folder) {
        try {
            return Files.readString(folder.resolve(MARKER), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            // A missing or unreadable marker reads as an empty shape.
            return "";
        }
    }

    static void mark(Path folder, String shape) throws IOException {
        // readShape trims, so the trailing newline round-trips away.
        Files.writeString(folder.resolve(MARKER), shape + "\n", StandardCharsets.UTF_8);
    }

    /**
     * Delete a marked {@code folder} with everything in it. When {@code folder} is a
     * symlink, the contents of its target are removed but the target directory itself is kept.
     *
     * @param keep tested against the folder's name; a match leaves the folder alone
     * @return true when the folder was deleted
     */
    static boolean delete(Path folder, Predicate<String> keep) throws IOException {
        // Folders without the marker are never deleted.
        if (!isOurs(folder) || keep.test(folder.getFileName().toString())) return false;
        boolean symlink = Files.isSymbolicLink(folder);
        Path target = symlink ? folder.toRealPath() : folder;
        try (Stream<Path> walk = Files.walk(target)) {
            // Reverse order puts every child ahead of its parent, so each directory is already
            // empty when Files.delete reaches it.
            for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
                // Skip only the resolved target directory, so a symlinked folder keeps its target.
                if (symlink && path.equals(target)) continue;
                Files.delete(path);
            }
        }
        return true;
    }
}
