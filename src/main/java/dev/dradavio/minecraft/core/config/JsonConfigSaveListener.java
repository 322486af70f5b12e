package dev.dradavio.minecraft.core.config;

/**
 * Receives completed saves from one config document.
 */
@FunctionalInterface
public interface JsonConfigSaveListener<T> {
    /**
     * Called after the file is written and any broadcast is sent; runtime exceptions are caught
     * and logged by the document.
     */
    void onConfigSaved(JsonConfigSaveContext<T> context);
}
