/*
 * Reads typed values out of Gson objects leniently. Each getter accepts a null parent, a missing
 * key or a value of the wrong JSON type and returns the caller's default, or an empty object, so
 * decoders can chain lookups without null checks. enumValue builds on string and leaves the
 * mapping from text to constant to a caller-supplied parser.
 */
package dev.dradavio.minecraft.core.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.function.Function;

public final class JsonConfigUtil {
    private JsonConfigUtil() {
    }

    /**
     * Returning a fresh empty object instead of null lets callers pass the result straight into
     * further lookups, which then fall back to their own defaults.
     */
    public static JsonObject object(JsonObject parent, String key) {
        if (parent == null) {
            return new JsonObject();
        }

        JsonElement child = parent.get(key);
        return child != null && child.isJsonObject() ? child.getAsJsonObject() : new JsonObject();
    }

    public static boolean bool(JsonObject parent, String key, boolean defaultValue) {
        if (parent == null) {
            return defaultValue;
        }

        JsonElement element = parent.get(key);
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()
                ? element.getAsBoolean()
                : defaultValue;
    }

    public static int integer(JsonObject parent, String key, int defaultValue) {
        if (parent == null) {
            return defaultValue;
        }

        JsonElement element = parent.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            return defaultValue;
        }

        // intValueExact rejects fractions and out-of-range numbers, so 2.5 or 3000000000 both
        // yield the default instead of being truncated or wrapped.
        try {
            return element.getAsBigDecimal().intValueExact();
        } catch (ArithmeticException | NumberFormatException ignored) {
            return defaultValue;
        }
    }

    public static String string(JsonObject parent, String key, String defaultValue) {
        if (parent == null) {
            return defaultValue;
        }

        JsonElement element = parent.get(key);
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                ? element.getAsString()
                : defaultValue;
    }

    public static <E extends Enum<E>> E enumValue(
            JsonObject parent,
            String key,
            E defaultValue,
            Function<String, E> parser
    ) {
        // The empty fallback folds missing, non-string and blank values into one check. Text is
        // trimmed and lower-cased in the root locale before parsing, and a null from the parser
        // also means the default.
        String raw = string(parent, key, "");
        if (raw.isBlank()) {
            return defaultValue;
        }

        E parsed = parser.apply(raw.trim().toLowerCase(Locale.ROOT));
        return parsed != null ? parsed : defaultValue;
    }
}
