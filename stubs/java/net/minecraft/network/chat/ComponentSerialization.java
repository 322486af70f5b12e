// Stand-in for Minecraft's net.minecraft.network.chat.ComponentSerialization: a component as JSON, the way it
// crosses the connection; the receiving side renders translatable keys with its own language.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ComponentSerialization {
    private ComponentSerialization() {
    }

    public static void write(RegistryFriendlyByteBuf buffer, Component component) {
        buffer.writeUtf(component == null ? "null" : toJson(component).toString(), Integer.MAX_VALUE);
    }

    public static Component read(RegistryFriendlyByteBuf buffer) {
        JsonElement json = JsonParser.parseString(buffer.readUtf(Integer.MAX_VALUE));
        return json.isJsonNull() ? null : fromJson(json.getAsJsonObject());
    }

    private static JsonObject toJson(Component component) {
        JsonObject json = new JsonObject();
        if (component.getContents() instanceof Component.Contents.Translatable translatable) {
            json.addProperty("translate", translatable.key());
            JsonArray with = new JsonArray();
            // Arguments that are not components become literal components; Minecraft's JSON keeps
            // numbers, strings and booleans as plain values.
            translatable.args().forEach(arg -> with.add(arg instanceof Component argument ? toJson(argument) : toJson(Component.literal(String.valueOf(arg)))));
            json.add("with", with);
        } else {
            json.addProperty("text", component.getContents().render());
        }
        Style style = component.getStyle();
        if (style.color() != null) {
            json.addProperty("color", style.color().name().toLowerCase(Locale.ROOT));
        }
        style.formats().forEach(format -> json.addProperty(format.name().toLowerCase(Locale.ROOT), true));
        JsonArray extra = new JsonArray();
        component.getSiblings().forEach(sibling -> extra.add(toJson(sibling)));
        // The extra list is written even when empty, and fromJson reads it unconditionally;
        // Minecraft's JSON leaves out an empty extra list and accepts its absence.
        json.add("extra", extra);
        return json;
    }

    private static MutableComponent fromJson(JsonObject json) {
        MutableComponent component;
        if (json.has("translate")) {
            JsonArray with = json.getAsJsonArray("with");
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = fromJson(with.get(i).getAsJsonObject());
            }
            component = Component.translatable(json.get("translate").getAsString(), args);
        } else {
            component = Component.literal(json.get("text").getAsString());
        }
        Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);
        for (ChatFormatting format : ChatFormatting.values()) {
            if (!format.isColor() && json.has(format.name().toLowerCase(Locale.ROOT))) {
                formats.add(format);
            }
        }
        ChatFormatting color = json.has("color") ? ChatFormatting.valueOf(json.get("color").getAsString().toUpperCase(Locale.ROOT)) : null;
        component.withStyle(new Style(color, Set.copyOf(formats)));
        json.getAsJsonArray("extra").forEach(sibling -> component.append(fromJson(sibling.getAsJsonObject())));
        return component;
    }
}
