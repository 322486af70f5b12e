/*
 * The two config scopes; id gives each one's lowercase key, "client" or "server".
 */
package dev.dradavio.minecraft.core.config;

public enum ConfigScope {
    CLIENT("client"),
    SERVER("server");

    private final String id;

    ConfigScope(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
