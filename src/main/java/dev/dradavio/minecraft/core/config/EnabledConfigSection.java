/*
 * Config section with an enabled flag, changed by returning a T.
 */
package dev.dradavio.minecraft.core.config;

public interface EnabledConfigSection<T> {

    boolean enabled();

    T withEnabled(boolean enabled);
}
