// Stand-in for Fabric Loader's net.fabricmc.api.EnvType: the side an install runs.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
