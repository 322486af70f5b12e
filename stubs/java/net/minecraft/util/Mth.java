// Stand-in for Minecraft's net.minecraft.util.Mth: float rounding to int.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int floor(float value) {
        int truncated = (int) value;
        return value < truncated ? truncated - 1 : truncated;
    }

    public static int ceil(float value) {
        int truncated = (int) value;
        return value > truncated ? truncated + 1 : truncated;
    }
}
