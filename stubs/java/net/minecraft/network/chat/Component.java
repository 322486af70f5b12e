// Stand-in for Minecraft's net.minecraft.network.chat.Component: a tree of literal, translatable and empty
// text with a style and siblings, rendered to a string through the loaded language.
package net.minecraft.network.chat;

import java.util.IllegalFormatException;
import java.util.List;

import net.minecraft.locale.Language;

public interface Component extends FormattedText {
    Contents getContents();

    Style getStyle();

    List<Component> getSiblings();

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getContents(), getStyle());
        getSiblings().forEach(sibling -> copy.append(sibling.copy()));
        return copy;
    }

    @Override
    default String getString() {
        StringBuilder text = new StringBuilder(getContents().render());
        getSiblings().forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new Contents.Literal(text), Style.EMPTY);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new Contents.Translatable(key, List.of(args)), Style.EMPTY);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** What a component holds before its siblings. */
    sealed interface Contents {
        String render();

        record Literal(String text) implements Contents {
            @Override
            public String render() {
                return text;
            }
        }

        record Translatable(String key, List<Object> args) implements Contents {
            @Override
            public String render() {
                Object[] rendered = args.stream()
                        .map(arg -> arg instanceof Component component ? component.getString() : String.valueOf(arg))
                        .toArray();
                String pattern = Language.getInstance().getOrDefault(key);
                try {
                    // String.format accepts any Java conversion, such as %d; Minecraft's
                    // translatable text accepts only %s, indexed %1$s forms and %%.
                    return String.format(pattern, rendered);
                } catch (IllegalFormatException exception) {
                    return pattern;
                }
            }
        }
    }
}
