// Stand-in for Fabric Loader's net.fabricmc.loader.api.metadata.ModMetadata: what a mod's fabric.mod.json says
// of it (id, version, contact, entrypoints, mixin configs).
package net.fabricmc.loader.api.metadata;

import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.Version;

public record ModMetadata(String getId, Version getVersion, ContactInformation getContact,
                          Map<String, List<String>> entrypoints, List<String> mixinConfigs) {
}
