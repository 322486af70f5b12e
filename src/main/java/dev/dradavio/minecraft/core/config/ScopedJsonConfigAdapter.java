/*
 * Implements the JSON adapter contract for a config split into a server section and a client
 * section, leaving subclasses only the per-section sanitize, decode and encode hooks. Every public
 * operation first rebuilds its input on top of defaults() through sanitize, so a null or partial
 * root is normalized before any section is read, encoded or replaced. Each hook receives the
 * matching default or current section as its fallback.
 */
package dev.dradavio.minecraft.core.config;

import com.google.gson.JsonObject;

public abstract class ScopedJsonConfigAdapter<T extends ScopedJsonConfigRoot<T, S, C>, S, C>
        implements JsonConfigAdapter<T> {
    @Override
    public final T sanitize(T value) {
        // Both sections are replaced on a copy of the defaults, so a null value comes back as the
        // defaults with each section sanitized against itself.
        T defaults = defaults();
        S server = sanitizeServer(value != null ? value.server() : null, defaults.server());
        C client = sanitizeClient(value != null ? value.client() : null, defaults.client());
        return defaults.withServer(server).withClient(client);
    }

    @Override
    public final T decode(JsonObject json) {
        T defaults = defaults();
        // A missing or non-object "server" or "client" entry arrives as an empty object, so that
        // section decodes to its defaults.
        S server = decodeServer(JsonConfigUtil.object(json, "server"), defaults.server());
        C client = decodeClient(JsonConfigUtil.object(json, "client"), defaults.client());
        return defaults.withServer(server).withClient(client);
    }

    @Override
    public final JsonObject encode(T value) {
        T sanitized = sanitize(value);
        JsonObject root = new JsonObject();
        root.add("server", encodeServer(sanitized.server()));
        root.add("client", encodeClient(sanitized.client()));
        return root;
    }

    @Override
    public final JsonObject encodeScope(T value, ConfigScope scope) {
        T sanitized = sanitize(value);
        return switch (scope) {
            case SERVER -> encodeServer(sanitized.server());
            case CLIENT -> encodeClient(sanitized.client());
        };
    }

    @Override
    public final T mergeScope(T base, JsonObject scopeJson, ConfigScope scope) {
        T sanitizedBase = sanitize(base);
        return switch (scope) {
            // The base section, not the global defaults, is the fallback here, so keys absent from
            // scopeJson keep their current values. The result is sanitized again so the decoded
            // section goes through sanitizeServer like every other returned root.
            case SERVER -> sanitize(sanitizedBase.withServer(decodeServer(scopeJson, sanitizedBase.server())));
            case CLIENT -> sanitize(sanitizedBase.withClient(decodeClient(scopeJson, sanitizedBase.client())));
        };
    }

    @Override
    public final T copyScope(T base, T source, ConfigScope scope) {
        T sanitizedBase = sanitize(base);
        T sanitizedSource = sanitize(source);
        return switch (scope) {
            // The source was sanitized above, so its section is copied as is without another pass.
            case SERVER -> sanitizedBase.withServer(sanitizedSource.server());
            case CLIENT -> sanitizedBase.withClient(sanitizedSource.client());
        };
    }

    protected abstract S sanitizeServer(S server, S defaults);

    protected abstract C sanitizeClient(C client, C defaults);

    protected abstract S decodeServer(JsonObject json, S defaults);

    protected abstract C decodeClient(JsonObject json, C defaults);

    protected abstract JsonObject encodeServer(S server);

    protected abstract JsonObject encodeClient(C client);
}
