/*
 * Decides whether and how a location action bar is shown. sendOrFallback either hands the raw
 * dimension id and position to a payload sender or builds a finished Component itself.
 * showRemoteOverlay renders a raw dimension id, and showLocalOverlay an already resolved
 * DimensionDisplay. In each case the Visibility flags decide which parts reach the message
 * factory. The authority state and pending-fallback helpers decide whether a locally built bar is
 * shown, held until the remote config arrives, or dropped.
 */
package dev.dradavio.minecraft.core.actionbar;

import dev.dradavio.minecraft.core.config.JsonConfigDocument;
import dev.dradavio.minecraft.core.dimension.DimensionDisplay;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class ServerOwnedLocationActionBar {
    private ServerOwnedLocationActionBar() {
    }

    public static Visibility visibility(boolean enabled, boolean includeDimension, boolean includeCoordinates) {
        return new Visibility(enabled, includeDimension, includeCoordinates);
    }

    /**
     * Enabled only when rootEnabled and details.enabled() are both true, so true and false gives a
     * disabled bar. The include flags are copied as they are.
     */
    public static Visibility visibility(boolean rootEnabled, LocationDetailsConfig details) {
        Objects.requireNonNull(details, "details");
        return visibility(
                rootEnabled && details.enabled(),
                details.includeDimension(),
                details.includeCoordinates()
        );
    }

    /**
     * Singleplayer is checked before the remote state is looked at, so a null remote state is
     * accepted there. Otherwise each remote config state maps to one authority state, and null
     * throws.
     */
    public static ServerAuthorityState authorityState(
            boolean singleplayer,
            JsonConfigDocument.RemoteServerConfigState remoteServerConfigState
    ) {
        if (singleplayer) {
            return ServerAuthorityState.SINGLEPLAYER;
        }
        return switch (Objects.requireNonNull(remoteServerConfigState, "remoteServerConfigState")) {
            case AVAILABLE -> ServerAuthorityState.REMOTE_SERVER_CONFIG;
            case UNRESOLVED -> ServerAuthorityState.AWAITING_REMOTE_SERVER_CONFIG;
            case INCOMPATIBLE -> ServerAuthorityState.REMOTE_SERVER_CONFIG_INCOMPATIBLE;
            case UNAVAILABLE -> ServerAuthorityState.LOCAL_ONLY;
        };
    }

    public static boolean shouldUseLocalFallback(ServerAuthorityState authorityState) {
        return pendingLocalFallbackDecision(authorityState) == PendingLocalFallbackDecision.SHOW;
    }

    /**
     * Singleplayer and local-only mean show the local bar, and a pending remote config means hold
     * it. An available or incompatible remote config means drop it.
     */
    public static PendingLocalFallbackDecision pendingLocalFallbackDecision(ServerAuthorityState authorityState) {
        return switch (Objects.requireNonNull(authorityState, "authorityState")) {
            case SINGLEPLAYER, LOCAL_ONLY -> PendingLocalFallbackDecision.SHOW;
            case AWAITING_REMOTE_SERVER_CONFIG -> PendingLocalFallbackDecision.WAIT;
            case REMOTE_SERVER_CONFIG, REMOTE_SERVER_CONFIG_INCOMPATIBLE -> PendingLocalFallbackDecision.DISCARD;
        };
    }

    /**
     * Works out what to do with a bar event while the decision may still be pending. With no new
     * event and a pending one that cannot show yet, the pending one is kept untouched. Otherwise
     * the new event, which must then be non-null, or else the pending one is routed by decision.
     * SHOW returns it to display and clears pending, WAIT stores it as pending, and DISCARD clears
     * both. For example, pending P with pendingEventCanShow true and WAIT gives (P, null); the
     * same call with SHOW gives (null, P).
     */
    public static <T> PendingFallbackResult<T> resolvePendingFallback(
            boolean eventOccurred,
            boolean pendingEventCanShow,
            T currentEvent,
            T pendingEvent,
            PendingLocalFallbackDecision decision
    ) {
        Objects.requireNonNull(decision, "decision");
        if (!eventOccurred && !pendingEventCanShow) {
            return new PendingFallbackResult<>(pendingEvent, null);
        }

        T event = eventOccurred
                ? Objects.requireNonNull(currentEvent, "currentEvent")
                : pendingEvent;
        // No new event and nothing pending leaves both result fields null.
        if (event == null) {
            return new PendingFallbackResult<>(null, null);
        }
        return switch (decision) {
            case SHOW -> new PendingFallbackResult<>(null, event);
            case WAIT -> new PendingFallbackResult<>(event, null);
            case DISCARD -> new PendingFallbackResult<>(null, null);
        };
    }

    /**
     * The payload carries both the dimension id and coordinates whatever the include flags say.
     * Only the fallback path filters them here, through messageFromLocal.
     */
    public static void sendOrFallback(
            Visibility visibility,
            String dimensionId,
            DimensionDisplay dimension,
            BlockPos coordinates,
            boolean clientCanReceive,
            PayloadSender payloadSender,
            Consumer<Component> fallbackSender,
            LocationMessageFactory fallbackMessageFactory
    ) {
        if (!visibility.enabled()) {
            return;
        }
        if (clientCanReceive) {
            payloadSender.send(dimensionId, coordinates);
            return;
        }
        fallbackSender.accept(messageFromLocal(visibility, dimension, coordinates, fallbackMessageFactory));
    }

    public static void showRemoteOverlay(
            Consumer<Component> overlaySender,
            Visibility visibility,
            String rawDimensionId,
            BlockPos coordinates,
            LocationMessageFactory messageFactory
    ) {
        if (!visibility.enabled()) {
            return;
        }
        overlaySender.accept(messageFromPayload(visibility, rawDimensionId, coordinates, messageFactory));
    }

    public static void showLocalOverlay(
            Consumer<Component> overlaySender,
            Visibility visibility,
            DimensionDisplay dimension,
            BlockPos coordinates,
            LocationMessageFactory messageFactory
    ) {
        if (!visibility.enabled()) {
            return;
        }
        overlaySender.accept(messageFromLocal(visibility, dimension, coordinates, messageFactory));
    }

    public static Component messageFromPayload(
            Visibility visibility,
            String rawDimensionId,
            BlockPos coordinates,
            LocationMessageFactory messageFactory
    ) {
        PayloadLocation payloadLocation = payloadLocation(visibility, rawDimensionId, coordinates);
        return messageFactory.create(payloadLocation.dimension(), payloadLocation.coordinates());
    }

    public static Component messageFromLocal(
            Visibility visibility,
            DimensionDisplay dimension,
            BlockPos coordinates,
            LocationMessageFactory messageFactory
    ) {
        PayloadLocation payloadLocation = localLocation(visibility, dimension, coordinates);
        return messageFactory.create(payloadLocation.dimension(), payloadLocation.coordinates());
    }

    /**
     * Parts switched off in visibility become null, so the message factory must accept a null
     * dimension or null coordinates. The raw id goes through DimensionDisplay.tryFrom only when
     * the dimension is shown.
     */
    public static PayloadLocation payloadLocation(
            Visibility visibility,
            String rawDimensionId,
            BlockPos coordinates
    ) {
        return new PayloadLocation(
                visibility.includeDimension() ? DimensionDisplay.tryFrom(rawDimensionId) : null,
                visibility.includeCoordinates() ? coordinates : null
        );
    }

    public static PayloadLocation localLocation(
            Visibility visibility,
            DimensionDisplay dimension,
            BlockPos coordinates
    ) {
        return new PayloadLocation(
                visibility.includeDimension() ? dimension : null,
                visibility.includeCoordinates() ? coordinates : null
        );
    }

    /**
     * Each constant records whether the local bar is used, the same answer as a SHOW from
     * pendingLocalFallbackDecision.
     */
    public enum ServerAuthorityState {
        SINGLEPLAYER(true),
        REMOTE_SERVER_CONFIG(false),
        AWAITING_REMOTE_SERVER_CONFIG(false),
        REMOTE_SERVER_CONFIG_INCOMPATIBLE(false),
        LOCAL_ONLY(true);

        private final boolean usesLocalFallback;

        ServerAuthorityState(boolean usesLocalFallback) {
            this.usesLocalFallback = usesLocalFallback;
        }

        public boolean usesLocalFallback() {
            return usesLocalFallback;
        }
    }

    public enum PendingLocalFallbackDecision {
        SHOW,
        WAIT,
        DISCARD
    }

    public record Visibility(
            boolean enabled,
            boolean includeDimension,
            boolean includeCoordinates
    ) {
    }

    public record PayloadLocation(
            DimensionDisplay dimension,
            BlockPos coordinates
    ) {
    }

    /**
     * pendingEvent is what to keep for later and eventToShow what to display now; either may be
     * null.
     */
    public record PendingFallbackResult<T>(
            T pendingEvent,
            T eventToShow
    ) {
    }

    @FunctionalInterface
    public interface PayloadSender {
        /**
         * Receives the unfiltered dimension id and block position, leaving filtering to whoever
         * renders them.
         */
        void send(String dimensionId, BlockPos coordinates);
    }

    @FunctionalInterface
    public interface LocationMessageFactory {
        Component create(DimensionDisplay dimension, BlockPos coordinates);
    }
}
