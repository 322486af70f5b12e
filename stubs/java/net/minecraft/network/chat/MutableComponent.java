// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: a component whose style and
// siblings can be changed; equal when contents, style and siblings are equal.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final Contents contents;
    private Style style;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(Contents contents, Style style) {
        this.contents = contents;
        this.style = style;
    }

    @Override
    public Contents getContents() {
        return contents;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return this;
    }

    public MutableComponent withStyle(Style style) {
        // Replaces the style outright; Minecraft's withStyle(Style) merges the given style over
        // the current one, keeping fields it leaves unset.
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent that && contents.equals(that.contents)
                && style.equals(that.style) && siblings.equals(that.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, style, siblings);
    }

    @Override
    public String toString() {
        // Gives the rendered text; Minecraft's toString gives a debug form of contents, style and
        // siblings.
        return getString();
    }
}
