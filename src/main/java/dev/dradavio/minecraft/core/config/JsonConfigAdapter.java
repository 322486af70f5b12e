/*
 * Converts a root config T to and from JSON, with per-scope encode, merge and copy; schemaVersion
 * defaults to 1.
 */
package dev.dradavio.minecraft.core.config;

import com.google.gson.JsonObject;

public interface JsonConfigAdapter<T> {

    default int schemaVersion() {
        return 1;
    }

    T defaults();

    T sanitize(T value);

    T decode(JsonObject object);

    JsonObject encode(T value);

    JsonObject encodeScope(T value, ConfigScope scope);

    T mergeScope(T base, JsonObject scopeJson, ConfigScope scope);

    T copyScope(T base, T source, ConfigScope scope);
}
