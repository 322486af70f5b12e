/*
 * Writes one info log line on startup with the mod's name, version and id. It also logs the
 * running side, taken from Fabric's environment type in lower case.
 */
package dev.dradavio.minecraft.core.brand;

import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

public final class DradavioStartupLog {
    private DradavioStartupLog() {
    }

    public static void log(Logger logger, String modId, String modName, String version) {
        String side = FabricLoader.getInstance()
                .getEnvironmentType()
                .name()
                .toLowerCase(Locale.ROOT);
        logger.info("Dradavio addon loaded: {} v{} | id={} side={}", modName, version, modId, side);
    }
}
