/*
 * Resolves config file paths under the Fabric config directory and derives default file names from
 * mod ids. A per-thread override takes precedence over the loader's directory; it is installed by
 * overrideConfigDirectory and undone by closing the returned handle. If the loader throws or
 * returns null, a relative "config" directory made absolute is used instead. configPath rejects
 * names that are blank, absolute, or that resolve outside the chosen directory.
 */
package dev.dradavio.minecraft.core.config;

import java.nio.file.Path;
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricConfigFiles {

    private static final ThreadLocal<Path> CONFIG_DIR_OVERRIDE = new ThreadLocal<>();

    private FabricConfigFiles() {
    }

    public static Path configPath(String fileName) {
        Objects.requireNonNull(fileName, "fileName");
        if (fileName.isBlank()) {
            throw new IllegalArgumentException("Config file name must not be blank.");
        }

        Path configDir = configuredConfigDir();
        Path relativePath = Path.of(fileName).normalize();
        // normalize folds "." and ".." segments, so "a/../b.json" passes as b.json. "../x.json"
        // passes this test but fails the startsWith check below, and "." normalizes to an empty
        // path that the isEmpty test catches.
        if (relativePath.isAbsolute() || relativePath.getNameCount() == 0 || relativePath.toString().isEmpty()) {
            throw new IllegalArgumentException("Config file name must stay inside the Fabric config directory.");
        }

        Path resolved = configDir.resolve(relativePath).normalize();
        if (!resolved.startsWith(configDir)) {
            throw new IllegalArgumentException("Config file name must stay inside the Fabric config directory.");
        }
        return resolved;
    }

    public static String defaultFileName(String modId) {
        String normalizedModId = Objects.requireNonNull(modId, "modId").trim();
        if (normalizedModId.isBlank()) {
            throw new IllegalArgumentException("Mod ID must not be blank.");
        }
        // For example, " my_mod " becomes "my-mod.json".
        return normalizedModId.replace('_', '-') + ".json";
    }

    public static ConfigDirectoryOverride overrideConfigDirectory(Path configDir) {
        Path normalized = Objects.requireNonNull(configDir, "configDir").toAbsolutePath().normalize();
        Path previous = CONFIG_DIR_OVERRIDE.get();
        CONFIG_DIR_OVERRIDE.set(normalized);
        // Closing restores the directory that was active before this call, or clears the slot if
        // there was none, so nested overrides unwind correctly when closed in reverse order.
        return () -> {
            if (previous == null) {
                CONFIG_DIR_OVERRIDE.remove();
                return;
            }
            CONFIG_DIR_OVERRIDE.set(previous);
        };
    }

    private static Path configuredConfigDir() {
        Path override = CONFIG_DIR_OVERRIDE.get();
        if (override != null) {
            return override;
        }

        Path configDir;
        try {
            configDir = FabricLoader.getInstance().getConfigDir();
        } catch (RuntimeException exception) {
            return Path.of("config").toAbsolutePath().normalize();
        }

        if (configDir == null) {
            return Path.of("config").toAbsolutePath().normalize();
        }
        return configDir.toAbsolutePath().normalize();
    }

    public interface ConfigDirectoryOverride extends AutoCloseable {

        @Override
        void close();
    }
}
