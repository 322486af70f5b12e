// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader, one per install: the mods read from the
// fabric.mod.json files on the class path (with Gson), the install's config folder and its side.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.metadata.ContactInformation;
import net.fabricmc.loader.api.metadata.ModMetadata;

import stub.launcher.MixinHost;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;
    private final EnvType environmentType;
    private final List<ModContainer> mods = new ArrayList<>();

    private FabricLoader(Path gameDir, EnvType environmentType) {
        this.gameDir = gameDir;
        this.environmentType = environmentType;
    }

    public static FabricLoader getInstance() {
        if (instance == null) {
            throw new IllegalStateException("The loader has not started in this install");
        }
        return instance;
    }

    /** Starts this install's loader; with mods, every fabric.mod.json on the class path is read and their mixin configs applied. */
    public static FabricLoader start(Path gameDir, EnvType environmentType, boolean withMods) {
        instance = new FabricLoader(gameDir, environmentType);
        if (withMods) {
            try {
                for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                    try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        instance.mods.add(new ModContainer(metadata(JsonParser.parseReader(reader).getAsJsonObject())));
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            MixinHost.setUp(instance.getMixinConfigs());
        }
        return instance;
    }

    private static ModMetadata metadata(JsonObject json) {
        Map<String, String> contact = new LinkedHashMap<>();
        if (json.has("contact")) {
            json.getAsJsonObject("contact").entrySet().forEach(entry -> contact.put(entry.getKey(), entry.getValue().getAsString()));
        }
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            json.getAsJsonObject("entrypoints").entrySet().forEach(entry ->
                    entrypoints.put(entry.getKey(), strings(entry.getValue())));
        }
        // Each mixins entry must be a string here; Fabric Loader also accepts objects naming a
        // config and an environment, which getAsString rejects in this stub.
        List<String> mixins = json.has("mixins") ? strings(json.get("mixins")) : List.of();
        return new ModMetadata(json.get("id").getAsString(), new Version(json.get("version").getAsString()),
                new ContactInformation(contact), entrypoints, mixins);
    }

    private static List<String> strings(JsonElement array) {
        List<String> values = new ArrayList<>();
        array.getAsJsonArray().forEach(value -> values.add(value.getAsString()));
        return values;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(mod -> mod.getMetadata().getId().equals(id)).findFirst();
    }

    public List<String> getModIds() {
        return mods.stream().map(mod -> mod.getMetadata().getId()).toList();
    }

    private List<String> getMixinConfigs() {
        return mods.stream().flatMap(mod -> mod.getMetadata().mixinConfigs().stream()).toList();
    }

    /** Creates the entrypoint objects of every mod for a key ("main", "client", "modmenu"). */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (ModContainer mod : mods) {
            // Only plain class names built through a no-argument constructor are handled here;
            // Fabric Loader also takes adapter objects and static member references, and reports
            // failures as EntrypointException.
            for (String className : mod.getMetadata().entrypoints().getOrDefault(key, List.of())) {
                try {
                    entrypoints.add(type.cast(Class.forName(className, true, FabricLoader.class.getClassLoader())
                            .getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not create entrypoint " + className, exception);
                }
            }
        }
        return entrypoints;
    }

    /**
     * Only resolves the path; Fabric Loader also creates the config folder when it is missing.
     */
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public EnvType getEnvironmentType() {
        return environmentType;
    }
}
