/*
 * Decides which scope notes a setting's tooltip gets, based on the view shown and on whether the
 * setting's normalized key exists in both client and server scope. The tooltip's scope and key are
 * read back from the tooltip component itself. A null key registry means no setting counts as
 * shared.
 */
package dev.dradavio.minecraft.core.client.ui.config;

import dev.dradavio.minecraft.core.client.ui.DradavioConfigText;
import dev.dradavio.minecraft.core.config.ConfigScope;

import net.minecraft.network.chat.Component;

final class JsonConfigTooltipAnnotations {
    private JsonConfigTooltipAnnotations() {
    }

    /**
     * In the server view, a server-scoped shared setting gets a note that the client can override
     * it; every other tooltip is returned unchanged.
     */
    static Component autoAnnotatedTooltip(
            JsonConfigScreen<?> screen,
            Component featureTooltip,
            ConfigEntryKeys.ScopeKeyRegistry keyRegistry
    ) {
        if (!screen.showingServerConfigView()) {
            return featureTooltip;
        }
        if (DradavioConfigText.tooltipConfigScope(featureTooltip) != ConfigScope.SERVER) {
            return featureTooltip;
        }
        if (!hasSharedClientServerKey(keyRegistry, featureTooltip)) {
            return featureTooltip;
        }
        return DradavioConfigText.tooltipWithClientOverride(featureTooltip);
    }

    static boolean shouldShowClientInheritedFromServerTooltip(
            JsonConfigScreen<?> screen,
            Component featureTooltip,
            ConfigEntryKeys.ScopeKeyRegistry keyRegistry
    ) {
        return screen.showingClientConfigView()
                && screen.clientTooltipInheritedFromServer()
                && DradavioConfigText.tooltipConfigScope(featureTooltip) == ConfigScope.CLIENT
                && hasSharedClientServerKey(keyRegistry, featureTooltip);
    }

    /**
     * All the conditions must hold: the client view is showing, features are not dimmed, the
     * overlapping client settings are not inherited, the key is shared, and the server context is
     * known.
     */
    static boolean shouldShowClientOverridesServerTooltip(
            JsonConfigScreen<?> screen,
            Component featureTooltip,
            ConfigEntryKeys.ScopeKeyRegistry keyRegistry
    ) {
        return screen.showingClientConfigView()
                && !screen.currentScopeFeaturesDimmed()
                && !screen.clientOverlappingSettingsInherited()
                && DradavioConfigText.tooltipConfigScope(featureTooltip) == ConfigScope.CLIENT
                && hasSharedClientServerKey(keyRegistry, featureTooltip)
                && screen.clientOverridesServerContextKnown();
    }

    private static boolean hasSharedClientServerKey(
            ConfigEntryKeys.ScopeKeyRegistry keyRegistry,
            Component featureTooltip
    ) {
        return keyRegistry != null
                && keyRegistry.overlaps(DradavioConfigText.tooltipNormalizedKey(featureTooltip));
    }
}
