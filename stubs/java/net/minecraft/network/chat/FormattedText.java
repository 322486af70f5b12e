// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText: text that renders to a plain string.
package net.minecraft.network.chat;

import java.util.List;

public interface FormattedText {
    String getString();

    static FormattedText composite(FormattedText... parts) {
        List<FormattedText> copy = List.of(parts);
        return () -> {
            StringBuilder text = new StringBuilder();
            copy.forEach(part -> text.append(part.getString()));
            return text.toString();
        };
    }
}
