/*
 * Collects keyed, prioritised display-name decorators, applies them to tab list names, and batches
 * requests to resend those names to clients. Each registration copies the map into a sorted
 * immutable snapshot that decorate reads without locking. Refresh requests gather per server in
 * PENDING_REFRESHES, either as single player ids or as one full refresh. They go out as one
 * UPDATE_DISPLAY_NAME packet at the end of each server tick and while the server stops.
 * RenderState and RenderSignature let callers compare two configs to see whether what is drawn
 * changes.
 */
package dev.dradavio.minecraft.core.tablist;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class TabListDisplayNames {
    /**
     * Guards the event hooks so repeated initialize calls, including the one inside each
     * registration, register the listeners only once.
     */
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();
    private static final Object DECORATOR_LOCK = new Object();
    /**
     * Insertion-ordered by key and written only under DECORATOR_LOCK; keys must be unique.
     */
    private static final Map<String, RegisteredDecorator> DECORATORS = new LinkedHashMap<>();
    /**
     * Immutable sorted copy replaced whole on each registration, so decorate can iterate it from
     * any thread without the lock.
     */
    private static volatile List<RegisteredDecorator> DECORATOR_SNAPSHOT = List.of();
    /**
     * One batch per server; every access synchronizes on this map.
     */
    private static final Map<MinecraftServer, PendingRefreshes> PENDING_REFRESHES = new HashMap<>();
    /**
     * Each caller reads this once into a local, so a concurrent clear cannot null it between the
     * check and the call.
     */
    private static volatile TestHooks testHooks;

    private TabListDisplayNames() {}

    public static void initialize() {
        if (INITIALIZED.compareAndSet(false, true)) {
            ServerTickEvents.END_SERVER_TICK.register(TabListDisplayNames::flushPendingRefreshes);
            ServerLifecycleEvents.SERVER_STOPPING.register(TabListDisplayNames::flushPendingRefreshes);
            ServerLifecycleEvents.SERVER_STOPPED.register(TabListDisplayNames::clearPendingRefreshes);
        }
    }

    /**
     * Registers a decorator that is active for every player.
     */
    public static void registerDecorator(String key, int priority, TabListDisplayNameDecorator decorator) {
        registerDecorator(key, priority, player -> true, decorator);
    }

    public static void registerDecorator(String key, int priority, DecoratorActivation activation,
            TabListDisplayNameDecorator decorator) {
        Objects.requireNonNull(key, "key");
        if (key.isBlank()) {
            throw new IllegalArgumentException("Decorator key must not be blank.");
        }
        Objects.requireNonNull(activation, "activation");
        Objects.requireNonNull(decorator, "decorator");

        // Registering a decorator also hooks up the tick and shutdown listeners, so callers need
        // not call initialize first.
        initialize();
        synchronized (DECORATOR_LOCK) {
            // Throws on a duplicate key before the snapshot is rebuilt, leaving the previous
            // snapshot in place.
            registerDecorator(DECORATORS, new RegisteredDecorator(key, priority, activation, decorator));
            DECORATOR_SNAPSHOT = sortedDecoratorSnapshot();
        }
    }

    public static RenderState disabledRenderState() {
        return RenderState.disabled();
    }

    public static RenderState renderedState(RenderSignature signature) {
        return RenderState.rendered(signature);
    }

    /**
     * A null state counts as not rendered.
     */
    public static boolean renders(RenderState state) {
        return state != null && state.rendered();
    }

    /**
     * Equality covers the rendered flag and the signature, so signature types need value equality;
     * null against a disabled state counts as a change.
     */
    public static boolean renderStateChanged(RenderState previous, RenderState current) {
        return !Objects.equals(previous, current);
    }

    /**
     * Builds both states with the same factory and compares them as above.
     */
    public static <T> boolean renderStateChanged(T previous, T current, Function<T, RenderState> renderStateFactory) {
        return renderStateChanged(renderStateFactory.apply(previous), renderStateFactory.apply(current));
    }

    /**
     * Uses the snapshot current at the call; a decorator registered meanwhile applies from the
     * next call.
     */
    public static DecorationResult decorate(ServerPlayer player, Component currentDisplayName) {
        return decorate(player, currentDisplayName, DECORATOR_SNAPSHOT);
    }

    static DecorationResult decorate(
            ServerPlayer player,
            Component currentDisplayName,
            List<RegisteredDecorator> decorators) {
        if (decorators.isEmpty()) {
            return DecorationResult.unchanged(currentDisplayName);
        }

        // Decorators run in snapshot order, each receiving the previous one's output; inactive
        // ones are skipped and leave the chain untouched.
        Component decorated = currentDisplayName;
        boolean anyActive = false;
        for (RegisteredDecorator registered : decorators) {
            if (!registered.activation().isActive(player)) {
                continue;
            }
            anyActive = true;
            decorated = registered.decorator().decorate(player, decorated);
        }

        // Reports no change, with the original name, when no decorator was active or the chain
        // returned an equal component.
        if (!anyActive || Objects.equals(currentDisplayName, decorated)) {
            return DecorationResult.unchanged(currentDisplayName);
        }
        return new DecorationResult(true, decorated);
    }

    /**
     * Queues this player for the next flush; a player whose level has no server is ignored.
     */
    public static void requestRefresh(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }

        TestHooks hooks = testHooks;
        if (hooks != null) {
            hooks.recordPlayerRefresh(player);
        }

        // Repeated requests for one player before a flush collapse into one entry.
        synchronized (PENDING_REFRESHES) {
            PendingRefreshes pending = PENDING_REFRESHES.computeIfAbsent(server, ignored -> new PendingRefreshes());
            pending.requestPlayer(player.getUUID());
        }
    }

    public static void requestFullRefresh(MinecraftServer server) {
        if (server == null) {
            return;
        }

        TestHooks hooks = testHooks;
        if (hooks != null) {
            hooks.recordFullRefresh(server);
        }

        synchronized (PENDING_REFRESHES) {
            PendingRefreshes pending = PENDING_REFRESHES.computeIfAbsent(server, ignored -> new PendingRefreshes());
            pending.requestFull();
        }
    }

    public static void setTestHooks(TestHooks hooks) {
        testHooks = hooks;
    }

    public static void clearTestHooks() {
        testHooks = null;
    }

    /**
     * Detaches the batch under the lock and sends it outside the lock, so requests made while
     * sending start a fresh batch for the next flush.
     */
    private static void flushPendingRefreshes(MinecraftServer server) {
        PendingRefreshes pending;
        synchronized (PENDING_REFRESHES) {
            pending = PENDING_REFRESHES.remove(server);
        }
        if (pending == null) {
            return;
        }

        // A full refresh sends every online player; otherwise queued ids are looked up and players
        // who have left are dropped.
        List<ServerPlayer> players = pending.fullRefresh()
                ? server.getPlayerList().getPlayers()
                : pending.resolvePlayers(server);
        // Skips the broadcast when nobody is left, for example when every queued player
        // disconnected.
        if (players.isEmpty()) {
            return;
        }

        // Every connected client receives the display-name update for all selected players in one
        // packet.
        server.getPlayerList().broadcastAll(new ClientboundPlayerInfoUpdatePacket(
                EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME),
                players));
    }

    /**
     * Drops any batch left after shutdown so the map keeps no reference to the stopped server.
     */
    private static void clearPendingRefreshes(MinecraftServer server) {
        synchronized (PENDING_REFRESHES) {
            PENDING_REFRESHES.remove(server);
        }
    }

    private static List<RegisteredDecorator> sortedDecoratorSnapshot() {
        return sortedDecoratorSnapshot(DECORATORS);
    }

    static List<RegisteredDecorator> sortedDecoratorSnapshot(
            Map<String, RegisteredDecorator> decoratorsByKey) {
        List<RegisteredDecorator> decorators = new ArrayList<>(decoratorsByKey.values());
        // Ascending priority, ties broken by key: entries 10 "b", 10 "a" and 5 "z" run as z, a, b.
        decorators.sort(Comparator.comparingInt(RegisteredDecorator::priority)
                .thenComparing(RegisteredDecorator::key));
        return List.copyOf(decorators);
    }

    static void registerDecorator(
            Map<String, RegisteredDecorator> decoratorsByKey,
            RegisteredDecorator decorator) {
        // putIfAbsent keeps the first registration, so a second one with the same key throws and
        // the first stays in the map.
        RegisteredDecorator existing = decoratorsByKey.putIfAbsent(decorator.key(), decorator);
        if (existing != null) {
            throw new IllegalStateException("A Tab list display-name decorator is already registered for key '"
                    + decorator.key() + "'.");
        }
    }

    public interface RenderSignature {}

    /**
     * A disabled state always has a null signature while a rendered one rejects null, so any two
     * disabled states are equal.
     */
    public record RenderState(boolean rendered, RenderSignature signature) {
        public static RenderState disabled() {
            return new RenderState(false, null);
        }

        public static RenderState rendered(RenderSignature signature) {
            return new RenderState(true, Objects.requireNonNull(signature, "signature"));
        }
    }

    /**
     * changed is true only when a decorator was active and produced a name not equal to the input.
     */
    public record DecorationResult(boolean changed, Component value) {
        public static DecorationResult unchanged(Component value) {
            return new DecorationResult(false, value);
        }
    }

    @FunctionalInterface
    public interface DecoratorActivation {
        boolean isActive(ServerPlayer player);
    }

    public interface TestHooks {
        void recordPlayerRefresh(ServerPlayer player);
        void recordFullRefresh(MinecraftServer server);
    }

    record RegisteredDecorator(
            String key,
            int priority,
            DecoratorActivation activation,
            TabListDisplayNameDecorator decorator) {
        RegisteredDecorator {
            Objects.requireNonNull(key, "key");
            Objects.requireNonNull(activation, "activation");
            Objects.requireNonNull(decorator, "decorator");
        }
    }

    /**
     * Mutated only under the PENDING_REFRESHES lock, and read only after flush has removed it from
     * the map.
     */
    static final class PendingRefreshes {
        private boolean fullRefresh;
        private final LinkedHashSet<UUID> playerIds = new LinkedHashSet<>();

        void requestPlayer(UUID playerId) {
            Objects.requireNonNull(playerId, "playerId");
            // Once a full refresh is pending, single ids add nothing, since every player is resent
            // anyway.
            if (!fullRefresh) {
                playerIds.add(playerId);
            }
        }

        void requestFull() {
            // Drops ids already queued because the full refresh covers them.
            fullRefresh = true;
            playerIds.clear();
        }

        boolean fullRefresh() {
            return fullRefresh;
        }

        /**
         * Returns an immutable copy, so later requests do not change it.
         */
        List<UUID> playerIds() {
            return List.copyOf(playerIds);
        }

        private List<ServerPlayer> resolvePlayers(MinecraftServer server) {
            List<ServerPlayer> players = new ArrayList<>(playerIds.size());
            for (UUID playerId : playerIds) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (player != null) {
                    players.add(player);
                }
            }
            return players;
        }
    }
}
