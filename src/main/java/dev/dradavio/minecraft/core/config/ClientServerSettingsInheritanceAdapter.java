/*
 * Adapter hooks for reading, toggling and applying a client section's inheritance of overlapping
 * server settings.
 */
package dev.dradavio.minecraft.core.config;

public interface ClientServerSettingsInheritanceAdapter<T> {

    boolean clientInheritsServerSettings(T value);

    T withClientInheritServerSettings(T value, boolean enabled);

    T inheritOverlappingServerSettings(T value);
}
