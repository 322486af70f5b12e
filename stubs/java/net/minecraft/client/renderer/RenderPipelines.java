// Stand-in for Minecraft's net.minecraft.client.renderer.RenderPipelines: the pipeline a sprite is drawn with.
package net.minecraft.client.renderer;

public enum RenderPipelines {
    GUI_TEXTURED
}
