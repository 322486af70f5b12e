package dev.dradavio.minecraft.core;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Static helpers that read a mod's installed metadata through the Fabric loader; not instantiable.
 */
public final class VersionInfo {
    private VersionInfo() {
    }

    /**
     * Resolve the exact installed version for a mod id.
     * Falls back to "development" when metadata is unavailable.
     */
    public static String version(String modId) {
        // An unknown mod id yields "development" as well, so the result is never null or empty.
        return FabricLoader.getInstance()
                .getModContainer(modId)
                .map(ModContainer::getMetadata)
                .map(ModMetadata::getVersion)
                .map(Version::getFriendlyString)
                .orElse("development");
    }

    /**
     * Download/homepage URL from fabric.mod.json contact.modrinth or contact.homepage.
     * Returns an empty string if neither key is present.
     */
    public static String downloadUrl(String modId) {
        // The modrinth contact wins over homepage; a missing mod or missing both keys gives an
        // empty string.
        return FabricLoader.getInstance()
                .getModContainer(modId)
                .map(ModContainer::getMetadata)
                .map(ModMetadata::getContact)
                .flatMap(contact -> contact.get("modrinth")
                        .or(() -> contact.get("homepage")))
                .orElse("");
    }
}
