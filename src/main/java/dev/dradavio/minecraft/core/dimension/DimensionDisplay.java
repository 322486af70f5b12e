/*
 * Turns a dimension identifier into a display title, the identifier string and a chat colour, and
 * can derive a three-character badge. The three vanilla dimensions get fixed names, other
 * minecraft paths get a title built from the path in gold, and other namespaces get a title
 * suffixed with the namespace in aqua. The badge is recomputed from the stored id string, so a
 * record built directly with an unparsable id still yields a badge.
 */
package dev.dradavio.minecraft.core.dimension;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.Identifier;

public record DimensionDisplay(String title, String id, ChatFormatting accent) {
    /**
     * Returns null instead of throwing when the string is not a valid identifier.
     */
    public static DimensionDisplay tryFrom(String rawId) {
        Identifier parsedId = Identifier.tryParse(rawId);
        return parsedId != null ? from(parsedId) : null;
    }

    public static DimensionDisplay from(Identifier id) {
        String namespace = id.getNamespace();
        String path = id.getPath();

        if ("minecraft".equals(namespace)) {
            return switch (path) {
                case "overworld" -> new DimensionDisplay("Overworld", id.toString(), ChatFormatting.GREEN);
                case "the_nether" -> new DimensionDisplay("The Nether", id.toString(), ChatFormatting.RED);
                case "the_end" -> new DimensionDisplay("The End", id.toString(), ChatFormatting.LIGHT_PURPLE);
                default -> new DimensionDisplay(toTitle(path), id.toString(), ChatFormatting.GOLD);
            };
        }

        // For example "mymod:deep_caves" becomes "Deep Caves (mymod)".
        return new DimensionDisplay(toTitle(path) + " (" + namespace + ")", id.toString(), ChatFormatting.AQUA);
    }

    public String compactBadge() {
        Identifier parsedId = Identifier.tryParse(id);
        if (parsedId == null) {
            return toBadge("", id);
        }

        return switch (parsedId.getNamespace()) {
            case "minecraft" -> switch (parsedId.getPath()) {
                case "overworld" -> "OVR";
                case "the_nether" -> "NET";
                case "the_end" -> "END";
                default -> toBadge("", parsedId.getPath());
            };
            default -> toBadge(parsedId.getNamespace(), parsedId.getPath());
        };
    }

    private static String toBadge(String namespace, String path) {
        String compactNamespace = sanitizeBadgeToken(namespace);
        String compactPath = sanitizeBadgeToken(path);
        if (compactNamespace.isEmpty() && compactPath.isEmpty()) {
            return "DIM";
        }

        if (!compactNamespace.isEmpty() && !compactPath.isEmpty()) {
            // The namespace's first letter is joined to the path and padded with "DIM", so
            // substring(0, 3) cannot fail; namespace "mymod" and path "caves" give "MCAVESDIM",
            // badge "MCA".
            String combined = compactNamespace.charAt(0) + compactPath + "DIM";
            return combined.substring(0, 3);
        }

        // With one token present the badge is its first three characters, padded by "DIM"; a path
        // of "x" gives "XDI".
        String single = compactPath.isEmpty() ? compactNamespace + "DIM" : compactPath + "DIM";
        return single.substring(0, 3);
    }

    /**
     * Keeps only ASCII letters and digits, so "the_end" becomes "THEEND" and a path made only of
     * symbols becomes empty.
     */
    private static String sanitizeBadgeToken(String raw) {
        return raw.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
    }

    /**
     * Separator characters become spaces, then each word is capitalized and the rest lower-cased,
     * so "deep_caves/north" gives "Deep Caves North".
     */
    private static String toTitle(String raw) {
        String normalized = raw.replace('/', ' ')
                .replace('_', ' ')
                .replace('-', ' ')
                .replace('.', ' ')
                .trim();
        if (normalized.isEmpty()) {
            return "Unknown Dimension";
        }

        StringBuilder title = new StringBuilder(normalized.length());
        boolean nextUpper = true;
        for (int i = 0; i < normalized.length(); i++) {
            char character = normalized.charAt(i);
            if (Character.isWhitespace(character)) {
                // Runs of separators collapse to one space: "a__b" normalizes to "a  b" and ends
                // up as "A B".
                if (!title.isEmpty() && title.charAt(title.length() - 1) != ' ') {
                    title.append(' ');
                }
                nextUpper = true;
                continue;
            }

            title.append(nextUpper ? Character.toUpperCase(character) : Character.toLowerCase(character));
            nextUpper = false;
        }

        return title.toString();
    }
}
