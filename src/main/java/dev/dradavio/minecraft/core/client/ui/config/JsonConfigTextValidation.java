/*
 * Result of checking one text value: either valid with an empty message, or invalid with an
 * explaining message.
 */
package dev.dradavio.minecraft.core.client.ui.config;

import net.minecraft.network.chat.Component;

public record JsonConfigTextValidation(boolean valid, Component message) {
    public static JsonConfigTextValidation ok() {
        return new JsonConfigTextValidation(true, Component.empty());
    }

    public static JsonConfigTextValidation invalid(Component message) {
        return new JsonConfigTextValidation(false, message);
    }
}
