// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: a status effect, known by name.
package net.minecraft.world.effect;

public final class MobEffect {
    private final String name;

    MobEffect(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
