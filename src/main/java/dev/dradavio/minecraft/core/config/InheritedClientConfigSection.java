/*
 * Client section that also records whether it inherits the server settings.
 */
package dev.dradavio.minecraft.core.config;

public interface InheritedClientConfigSection<T> extends EnabledConfigSection<T> {

    boolean inheritServerSettings();

    T withInheritServerSettings(boolean inheritServerSettings);
}
