// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRules: a level's game rule values, each
// at its default until set.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

public final class GameRules {
    public static final Rule<Integer> PLAYERS_SLEEPING_PERCENTAGE = new Rule<>("players_sleeping_percentage", 100);
    public static final Rule<Boolean> ADVANCE_TIME = new Rule<>("advance_time", true);

    private final Map<Rule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(Rule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }

    public <T> void set(Rule<T> rule, T value) {
        values.put(rule, value);
    }

    public record Rule<T>(String id, T defaultValue) {
    }
}
