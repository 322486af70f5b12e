/*
 * Implements JsonConfigAdapter for a root that holds only a client section, handing that section's
 * cleanup, decoding and encoding to three abstract hooks. Each public operation starts from
 * defaults() or from a sanitized value, and the full JSON form is an object whose "client" key
 * holds the section. The SERVER scope is empty: it encodes as an empty object, and merges and
 * copies return the sanitized base.
 */
package dev.dradavio.minecraft.core.config;

import com.google.gson.JsonObject;

public abstract class ClientOnlyJsonConfigAdapter<T extends ClientOnlyJsonConfigRoot<T, C>, C> implements JsonConfigAdapter<T> {

    protected abstract C sanitizeClient(C client, C defaults);

    protected abstract C decodeClient(JsonObject object, C defaults);

    protected abstract JsonObject encodeClient(C client);

    @Override
    public final T sanitize(T value) {
        T defaults = defaults();
        // A null value reaches sanitizeClient as a null section, with the default section as
        // fallback. The result is rebuilt on defaults, so only the client section of the input
        // carries over.
        C client = sanitizeClient(value != null ? value.client() : null, defaults.client());
        return defaults.withClient(client);
    }

    @Override
    public final T decode(JsonObject object) {
        T defaults = defaults();
        return defaults.withClient(decodeClient(JsonConfigUtil.object(object, "client"), defaults.client()));
    }

    @Override
    public final JsonObject encode(T value) {
        T sanitized = sanitize(value);
        JsonObject object = new JsonObject();
        object.add("client", encodeClient(sanitized.client()));
        return object;
    }

    @Override
    public final JsonObject encodeScope(T value, ConfigScope scope) {
        T sanitized = sanitize(value);
        return switch (scope) {
            case CLIENT -> encodeClient(sanitized.client());
            case SERVER -> new JsonObject();
        };
    }

    @Override
    public final T mergeScope(T base, JsonObject scopeJson, ConfigScope scope) {
        T sanitizedBase = sanitize(base);
        return switch (scope) {
            case CLIENT -> sanitize(sanitizedBase.withClient(decodeClient(scopeJson, sanitizedBase.client())));
            case SERVER -> sanitizedBase;
        };
    }

    @Override
    public final T copyScope(T base, T source, ConfigScope scope) {
        T sanitizedBase = sanitize(base);
        T sanitizedSource = sanitize(source);
        return switch (scope) {
            case CLIENT -> sanitizedBase.withClient(sanitizedSource.client());
            case SERVER -> sanitizedBase;
        };
    }
}
