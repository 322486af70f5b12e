/*
 * Applies the same adapter contract as the scoped variant to configs that have only a server
 * section. Sanitizing, decoding and encoding touch that section alone, and encode writes just a
 * "server" key. Every CLIENT request is a no-op that still returns a sanitized result.
 */
package dev.dradavio.minecraft.core.config;

import com.google.gson.JsonObject;

public abstract class ServerOnlyJsonConfigAdapter<T extends ServerOnlyJsonConfigRoot<T, S>, S>
        implements JsonConfigAdapter<T> {
    @Override
    public final T sanitize(T value) {
        T defaults = defaults();
        S server = sanitizeServer(value != null ? value.server() : null, defaults.server());
        return defaults.withServer(server);
    }

    @Override
    public final T decode(JsonObject json) {
        T defaults = defaults();
        S server = decodeServer(JsonConfigUtil.object(json, "server"), defaults.server());
        return defaults.withServer(server);
    }

    @Override
    public final JsonObject encode(T value) {
        T sanitized = sanitize(value);
        JsonObject root = new JsonObject();
        root.add("server", encodeServer(sanitized.server()));
        return root;
    }

    @Override
    public final JsonObject encodeScope(T value, ConfigScope scope) {
        T sanitized = sanitize(value);
        return switch (scope) {
            case SERVER -> encodeServer(sanitized.server());
            // Client scope holds no data here, so callers get an empty object rather than an
            // error.
            case CLIENT -> new JsonObject();
        };
    }

    @Override
    public final T mergeScope(T base, JsonObject scopeJson, ConfigScope scope) {
        T sanitizedBase = sanitize(base);
        return switch (scope) {
            case SERVER -> sanitize(sanitizedBase.withServer(decodeServer(scopeJson, sanitizedBase.server())));
            // The base is still sanitized before it is returned unchanged, so a client merge also
            // normalizes a null or partial base.
            case CLIENT -> sanitizedBase;
        };
    }

    @Override
    public final T copyScope(T base, T source, ConfigScope scope) {
        T sanitizedBase = sanitize(base);
        T sanitizedSource = sanitize(source);
        return switch (scope) {
            case SERVER -> sanitizedBase.withServer(sanitizedSource.server());
            // Copying the client scope ignores source and returns only the sanitized base.
            case CLIENT -> sanitizedBase;
        };
    }

    protected abstract S sanitizeServer(S server, S defaults);

    protected abstract S decodeServer(JsonObject json, S defaults);

    protected abstract JsonObject encodeServer(S server);
}
