// Stand-in for Minecraft's net.minecraft.util.ARGB: packing and unpacking 0xAARRGGBB colours.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    public static int alpha(int color) {
        return color >>> 24;
    }

    public static int red(int color) {
        return color >> 16 & 0xFF;
    }

    public static int green(int color) {
        return color >> 8 & 0xFF;
    }

    public static int blue(int color) {
        return color & 0xFF;
    }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    /** White with the given opacity (0 to 1). */
    public static int white(float alpha) {
        return color(Math.round(Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F), 255, 255, 255);
    }
}
