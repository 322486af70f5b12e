/*
 * Builds underscore-joined config keys made of a scope, an addon scope and one or more segments,
 * and rejects any part that is not lowercase snake_case. While capture runs an action, every key
 * that scoped builds on the same thread is also recorded into a client set or a server set, with
 * its scope and addon prefix stripped. capture then returns both sets frozen, so callers can ask
 * which settings exist in both scopes. The active capture is held per thread, and a nested capture
 * puts the outer one back when it ends.
 */
package dev.dradavio.minecraft.core.client.ui.config;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

/// Shared helpers for composing stable config entry keys across client and server scopes.
public final class ConfigEntryKeys {
    /**
     * Holds the capture running on this thread, or null when none is running, in which case scoped
     * builds keys without recording them.
     */
    private static final ThreadLocal<KeyCapture> ACTIVE_CAPTURE = new ThreadLocal<>();
    private static final Pattern SEGMENT_PATTERN = Pattern.compile("[a-z0-9]+(?:_[a-z0-9]+)*");

    private ConfigEntryKeys() {
    }

    /**
     * Runs action with a fresh capture installed and returns the keys it recorded. The previous
     * capture is restored in finally even if action throws; in that case the exception propagates
     * and no registry is returned. Keys built inside a nested call go only to the inner capture,
     * not to the outer one.
     */
    public static ScopeKeyRegistry capture(Runnable action) {
        Objects.requireNonNull(action, "action");
        KeyCapture previous = ACTIVE_CAPTURE.get();
        KeyCapture capture = new KeyCapture();
        ACTIVE_CAPTURE.set(capture);
        try {
            action.run();
            return capture.freeze();
        } finally {
            if (previous == null) {
                ACTIVE_CAPTURE.remove();
            } else {
                ACTIVE_CAPTURE.set(previous);
            }
        }
    }

    /// Builds `client_<addonScope>_<segment...>`.
    public static String client(String addonScope, String... segments) {
        return scoped("client", addonScope, segments);
    }

    /// Builds `server_<addonScope>_<segment...>`.
    public static String server(String addonScope, String... segments) {
        return scoped("server", addonScope, segments);
    }

    /// Builds `<scope>_<addonScope>_<segment...>`.
    public static String scoped(String scope, String addonScope, String... segments) {
        // A key made only of scope and addon scope is refused, so every recorded key keeps a
        // non-empty remainder after normalization.
        if (segments == null || segments.length == 0) {
            throw new IllegalArgumentException("Config keys must include at least one segment after the addon scope.");
        }

        StringBuilder key = new StringBuilder();
        appendSegment(key, scope);
        appendSegment(key, addonScope);
        for (String segment : segments) {
            appendSegment(key, segment);
        }
        String builtKey = key.toString();
        // Recording happens only after every part has passed validation, so a failed build records
        // nothing. Example: client("my_mod", "show", "hud") returns client_my_mod_show_hud and
        // records show_hud as a client key.
        KeyCapture capture = ACTIVE_CAPTURE.get();
        if (capture != null) {
            capture.record(scope, addonScope, builtKey);
        }
        return builtKey;
    }

    private static void appendSegment(StringBuilder key, String segment) {
        // Surrounding spaces are trimmed before the checks, so " hud " becomes hud; a null segment
        // throws NullPointerException.
        String value = Objects.requireNonNull(segment, "segment").trim();
        if (value.isEmpty()) {
            throw new IllegalArgumentException("Config key segments must not be blank.");
        }
        // The pattern accepts runs of lowercase letters and digits joined by single underscores,
        // so Hud, a__b, _a and a_ are all rejected.
        if (!SEGMENT_PATTERN.matcher(value).matches()) {
            throw new IllegalArgumentException(
                    "Config key segments must use lowercase snake_case: " + value
            );
        }
        if (!key.isEmpty()) {
            key.append('_');
        }
        key.append(value);
    }

    /// Scope-separated captured key registry for one config registration call.
    ///
    /// Keys are normalized by stripping the exact `client_<addonScope>_` or
    /// `server_<addonScope>_` prefix only for one captured scope.
    public record ScopeKeyRegistry(Set<String> clientKeys, Set<String> serverKeys) {
        /**
         * Copies both sets into unmodifiable sets, so later changes to the capture's HashSets do
         * not reach the registry; Set.copyOf throws on a null set or a null element.
         */
        public ScopeKeyRegistry {
            clientKeys = Set.copyOf(clientKeys);
            serverKeys = Set.copyOf(serverKeys);
        }

        /**
         * True when any normalized key appears in both the client set and the server set.
         */
        public boolean hasOverlaps() {
            for (String clientKey : clientKeys) {
                if (serverKeys.contains(clientKey)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A null or blank key never overlaps; any other key must be present in both sets.
         */
        public boolean overlaps(String normalizedKey) {
            return normalizedKey != null
                    && !normalizedKey.isBlank()
                    && clientKeys.contains(normalizedKey)
                    && serverKeys.contains(normalizedKey);
        }
    }

    private static final class KeyCapture {
        private final Set<String> clientKeys = new HashSet<>();
        private final Set<String> serverKeys = new HashSet<>();

        /**
         * Keys from scopes other than client and server are dropped, as are keys that normalize to
         * blank.
         */
        private void record(String scope, String addonScope, String rawKey) {
            String normalizedKey = normalize(scope, addonScope, rawKey);
            if (normalizedKey.isBlank()) {
                return;
            }
            if ("client".equals(scope)) {
                clientKeys.add(normalizedKey);
                return;
            }
            if ("server".equals(scope)) {
                serverKeys.add(normalizedKey);
            }
        }

        private ScopeKeyRegistry freeze() {
            return new ScopeKeyRegistry(clientKeys, serverKeys);
        }

        /**
         * Strips the scope prefix only when it matches the scope argument, then strips the trimmed
         * addon scope followed by an underscore. Example: scope server, addon my_mod and key
         * server_my_mod_max_range give max_range.
         */
        private static String normalize(String scope, String addonScope, String rawKey) {
            String key = rawKey;
            if ("client".equals(scope) && key.startsWith("client_")) {
                key = key.substring("client_".length());
            } else if ("server".equals(scope) && key.startsWith("server_")) {
                key = key.substring("server_".length());
            }

            String addonPrefix = Objects.requireNonNull(addonScope, "addonScope").trim() + "_";
            if (key.startsWith(addonPrefix)) {
                key = key.substring(addonPrefix.length());
            }
            return key;
        }
    }
}
