// Stand-in for Fabric Loader's net.fabricmc.loader.api.metadata.ContactInformation: a mod's contact urls by key.
package net.fabricmc.loader.api.metadata;

import java.util.Map;
import java.util.Optional;

public record ContactInformation(Map<String, String> entries) {
    public Optional<String> get(String key) {
        return Optional.ofNullable(entries.get(key));
    }
}
