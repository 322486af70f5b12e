/*
 * Describes a feature that decorates tab list names from a config value: a predicate says whether
 * it is active and a factory gives a signature for what it draws. renderState turns a config into
 * a TabListDisplayNames.RenderState, and renderStateChanged compares two configs the same way
 * without building states. Every config passed in must be non-null.
 */
package dev.dradavio.minecraft.core.tablist;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

public final class TabListFeature<ConfigT> {
    private final Predicate<ConfigT> activePredicate;
    private final Function<ConfigT, ? extends TabListDisplayNames.RenderSignature> signatureFactory;

    private TabListFeature(
            Predicate<ConfigT> activePredicate,
            Function<ConfigT, ? extends TabListDisplayNames.RenderSignature> signatureFactory) {
        this.activePredicate = Objects.requireNonNull(activePredicate, "activePredicate");
        this.signatureFactory = Objects.requireNonNull(signatureFactory, "signatureFactory");
    }

    public static <ConfigT> TabListFeature<ConfigT> toggleOnly(Predicate<ConfigT> activePredicate) {
        // Every active config gets the same signature, so only switching the feature on or off
        // counts as a change.
        return new TabListFeature<>(activePredicate, ignored -> ToggleRenderSignature.INSTANCE);
    }

    public static <ConfigT> TabListFeature<ConfigT> of(
            Predicate<ConfigT> activePredicate,
            Function<ConfigT, ? extends TabListDisplayNames.RenderSignature> signatureFactory) {
        return new TabListFeature<>(activePredicate, signatureFactory);
    }

    public boolean isActive(ConfigT config) {
        Objects.requireNonNull(config, "config");
        return activePredicate.test(config);
    }

    public TabListDisplayNames.RenderState renderState(ConfigT config) {
        if (!isActive(config)) {
            return TabListDisplayNames.disabledRenderState();
        }
        return TabListDisplayNames.renderedState(signature(config));
    }

    /**
     * True when activity flips, false when both are inactive whatever their signatures, and
     * otherwise compares signatures; two active configs with equal signatures report no change.
     */
    public boolean renderStateChanged(ConfigT previous, ConfigT current) {
        boolean previousActive = isActive(previous);
        boolean currentActive = isActive(current);
        if (previousActive != currentActive) {
            return true;
        }
        if (!currentActive) {
            return false;
        }
        return !Objects.equals(signature(previous), signature(current));
    }

    private TabListDisplayNames.RenderSignature signature(ConfigT config) {
        // A factory returning null fails here rather than yielding a rendered state without a
        // signature.
        return Objects.requireNonNull(signatureFactory.apply(config), "signature");
    }

    private enum ToggleRenderSignature implements TabListDisplayNames.RenderSignature {
        INSTANCE
    }
}
