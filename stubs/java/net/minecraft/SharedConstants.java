// Stand-in for Minecraft's net.minecraft.SharedConstants: records that the game version was detected, which
// Bootstrap needs first.
package net.minecraft;

public final class SharedConstants {
    private static volatile boolean versionDetected;

    private SharedConstants() {
    }

    public static void tryDetectVersion() {
        versionDetected = true;
    }

    public static boolean isVersionDetected() {
        return versionDetected;
    }
}
