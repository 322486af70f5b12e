/*
 * Defines a one-section addon in both single-scope shapes, server-only and client-only, that the
 * config and screen tests share. Section converts itself to and from JSON, each root wraps one
 * Section, and each adapter supplies defaults plus the decode, sanitize and encode hooks for its
 * single scope by delegating to Section.
 */
package dev.dradavio.minecraft.core.config;

import com.google.gson.JsonObject;

/** A small addon with one section (on/off and one setting), as a library caller hands it in; tests build on it. */
public final class TestAddon {
    private TestAddon() {
    }

    /**
     * Immutable pair of flags; withEnabled keeps loud and replaces only the on/off flag.
     */
    public record Section(boolean enabled, boolean loud) implements EnabledConfigSection<Section> {
        @Override
        public Section withEnabled(boolean enabled) {
            return new Section(enabled, loud);
        }

        /**
         * Reads each key with its own fallback from defaults, so a missing key keeps the default
         * value, e.g. {"loud": true} over (true, false) gives (true, true).
         */
        static Section decode(JsonObject json, Section defaults) {
            return new Section(JsonConfigUtil.bool(json, "enabled", defaults.enabled()), JsonConfigUtil.bool(json, "loud", defaults.loud()));
        }

        /**
         * Always writes both keys, so a saved section is complete even when the JSON it was read
         * from named only one.
         */
        public JsonObject encode() {
            JsonObject json = new JsonObject();
            json.addProperty("enabled", enabled);
            json.addProperty("loud", loud);
            return json;
        }
    }

    public record ServerRoot(Section server) implements ServerOnlyJsonConfigRoot<ServerRoot, Section> {
        @Override
        public ServerRoot withServer(Section server) {
            return new ServerRoot(server);
        }
    }

    public record ClientRoot(Section client) implements ClientOnlyJsonConfigRoot<ClientRoot, Section> {
        @Override
        public ClientRoot withClient(Section client) {
            return new ClientRoot(client);
        }
    }

    public static final class ServerAdapter extends ServerOnlyJsonConfigAdapter<ServerRoot, Section> {
        @Override
        public ServerRoot defaults() {
            // Enabled on, loud off; ClientAdapter uses the same pair.
            return new ServerRoot(new Section(true, false));
        }

        /**
         * Only a null section is replaced by the defaults; any non-null section passes unchanged.
         */
        @Override
        protected Section sanitizeServer(Section server, Section defaults) {
            return server != null ? server : defaults;
        }

        @Override
        protected Section decodeServer(JsonObject json, Section defaults) {
            return Section.decode(json, defaults);
        }

        @Override
        protected JsonObject encodeServer(Section server) {
            return server.encode();
        }
    }

    public static final class ClientAdapter extends ClientOnlyJsonConfigAdapter<ClientRoot, Section> {
        @Override
        public ClientRoot defaults() {
            return new ClientRoot(new Section(true, false));
        }

        @Override
        protected Section sanitizeClient(Section client, Section defaults) {
            return client != null ? client : defaults;
        }

        @Override
        protected Section decodeClient(JsonObject json, Section defaults) {
            return Section.decode(json, defaults);
        }

        @Override
        protected JsonObject encodeClient(Section client) {
            return client.encode();
        }
    }
}
