// Stand-in for Minecraft's net.minecraft.locale.Language: English text from the assets/<namespace>/lang/en_us.json
// files of the game and of the mods loaded in this install; an unknown key renders as itself.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public final class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    private Language() {
        load("minecraft");
        FabricLoader.getInstance().getModIds().forEach(this::load);
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    /** The text as drawn, left to right. */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        // The string keeps its logical order and loses its style; Minecraft's client language
        // reorders bidirectional text and keeps styles.
        String string = text.getString();
        return () -> string;
    }

    private void load(String namespace) {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) {
                return;
            }
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().entrySet()) {
                entries.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
