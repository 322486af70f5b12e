// Stand-in for Minecraft's com.mojang.blaze3d.platform.cursor.CursorTypes: the mouse cursor shapes a widget
// can ask for while it is hovered.
package com.mojang.blaze3d.platform.cursor;

/**
 * Only ARROW here; Minecraft's CursorTypes has more shapes.
 */
public enum CursorTypes {
    ARROW
}
