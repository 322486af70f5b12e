/*
 * Produces the translated text for the configuration screens: each public method builds a
 * translatable component under one shared key prefix, styled or filled with arguments such as an
 * addon name or the blue client and server config phrases. Tooltips are built in layers.
 * registerTooltip stores a TooltipParts record for the exact tooltip object it returns, in a
 * static table keyed by object identity. Later decorators look that record up, copy its stored
 * body, append at most one paragraph of their kind and register the new result. The table holds
 * its keys weakly, and each access to it drains collected entries under a single lock.
 */
package dev.dradavio.minecraft.core.client.ui;

import dev.dradavio.minecraft.core.config.ConfigScope;
import dev.dradavio.minecraft.core.config.JsonConfigDocument;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Static-only holder; the private constructor blocks instances, and the only shared state is the
 * tooltip metadata table below.
 */
public final class DradavioConfigText {

    private static final String KEY_PREFIX = "dradavio_fabric_core.config.";
    /**
     * Guards TOOLTIP_METADATA, a plain HashMap with no synchronization of its own; registration
     * and lookup both take it and drain the queue before touching the map.
     */
    private static final Object TOOLTIP_METADATA_LOCK = new Object();
    /**
     * Receives each TooltipMetadataReference once the garbage collector clears its tooltip, so
     * drainTooltipMetadataQueue can remove the matching entries.
     */
    private static final ReferenceQueue<Component> TOOLTIP_METADATA_QUEUE = new ReferenceQueue<>();
    /**
     * Maps a tooltip, compared by identity, to its parts. Stored keys are weak
     * TooltipMetadataReference objects and probes are short-lived TooltipMetadataLookup objects,
     * so the key itself does not keep its tooltip alive.
     */
    private static final Map<TooltipMetadataKey, TooltipParts> TOOLTIP_METADATA = new HashMap<>();

    private DradavioConfigText() {
    }

    /**
     * Plain getters like this one return a new unstyled translatable component on each call.
     */
    public static Component save() {
        return text("save");
    }

    public static Component saveTooltip() {
        return text("save.tooltip");
    }

    public static Component saveTooltipFixInvalidFields() {
        return text("save.tooltip.fix_invalid_fields");
    }

    public static Component defaults() {
        return text("defaults");
    }

    public static Component defaultsTooltip() {
        return text("defaults.tooltip");
    }

    public static Component resetField() {
        return text("reset_field");
    }

    public static Component resetFieldTooltip() {
        return text("reset_field.tooltip");
    }

    public static Component serverConfig() {
        return text("server_config");
    }

    public static Component clientConfig() {
        return text("client_config");
    }

    public static Component clientConfigTooltip() {
        // The styled phrase is passed as an argument so it keeps its own blue style inside the
        // translated sentence.
        return text("client_config.tooltip", clientConfigPhrase());
    }

    public static Component serverConfigTooltip() {
        return text("server_config.tooltip.remote", serverConfigPhrase());
    }

    public static Component serverConfigTooltipMainMenu() {
        return text("server_config.tooltip.main_menu", serverConfigPhrase());
    }

    public static Component serverConfigTooltipSingleplayer() {
        return text("server_config.tooltip.singleplayer", serverConfigPhrase());
    }

    public static Component serverConfigUnavailableTooltip(String addonName) {
        return text("server_config.unavailable_tooltip", addonName, serverConfigPhrase());
    }

    public static Component scopeStatusNotInstalled() {
        // text returns a Component, so copy() is needed to get a MutableComponent before
        // withStyle; the same pattern styles every status and note below.
        return text("status.not_installed").copy().withStyle(ChatFormatting.RED);
    }

    public static Component scopeStatusChecking() {
        return text("status.checking").copy().withStyle(ChatFormatting.GRAY);
    }

    public static Component scopeStatusUpdateRequired() {
        return text("status.update_required").copy().withStyle(ChatFormatting.RED);
    }

    public static Component addDimensionLabel() {
        return text("add_dimension");
    }

    /**
     * The surface component fills the key's placeholder and keeps its own style.
     */
    public static Component addDimensionTooltip(Component surface) {
        return text("add_dimension.tooltip", surface);
    }

    public static Component addCoordinatesLabel() {
        return text("add_coordinates");
    }

    public static Component addCoordinatesTooltip(Component surface) {
        return text("add_coordinates.tooltip", surface);
    }

    public static Component addArrivalCoordinatesTooltip(Component surface) {
        return text("add_arrival_coordinates.tooltip", surface);
    }

    public static Component done() {
        return text("done");
    }

    public static Component clientFeaturesSection() {
        return text("section.client_features");
    }

    public static Component serverFeaturesSection() {
        return text("section.server_features");
    }

    public static Component featuresEnabled() {
        return text("features_enabled");
    }

    public static Component serverFeaturesDescription(String addonName) {
        return text("section.server_features.description", addonName);
    }

    public static Component clientFeaturesTooltip(String addonName) {
        return text("features_enabled.client.tooltip", addonName);
    }

    public static Component serverFeaturesTooltip(String addonName) {
        return text("features_enabled.server.tooltip", addonName);
    }

    public static Component clientFeaturesDescription(String addonName) {
        return text("section.client_features.description", addonName);
    }

    public static Component clientFeaturesModeEnabled() {
        return text("features_mode.enabled");
    }

    public static Component clientFeaturesModeInheritServerConfig() {
        return text("features_mode.inherit_server_config");
    }

    public static Component clientFeaturesModeDisabled() {
        return text("features_mode.disabled");
    }

    /**
     * The null takes the skipped branch in the overload, so the tooltip has no default-value
     * paragraph.
     */
    public static Component clientFeaturesModeTooltip() {
        return clientFeaturesModeTooltip(null);
    }

    /**
     * Builds the description, then three labeled paragraphs (white label, gray body) for enabled,
     * inherit and disabled, each separated by a blank line. When a default is given it is appended
     * and hasDefaultValue is set, so a later tooltipWithDefaultValue on this result adds no second
     * default line.
     */
    public static Component clientFeaturesModeTooltip(Component defaultValue) {
        MutableComponent message = text("features_mode.client.tooltip.description", clientConfigPhrase()).copy();
        appendParagraph(message, labeledTooltipParagraph(clientFeaturesModeEnabled().copy().withStyle(ChatFormatting.WHITE), text("features_mode.client.tooltip.enabled", clientConfigPhrase(), serverConfigPhrase()).copy().withStyle(ChatFormatting.GRAY)));
        appendParagraph(message, labeledTooltipParagraph(clientFeaturesModeInheritServerConfig().copy().withStyle(ChatFormatting.WHITE), text("features_mode.client.tooltip.inherit_server_config", serverConfigPhrase(), clientConfigPhrase()).copy().withStyle(ChatFormatting.GRAY)));
        appendParagraph(message, labeledTooltipParagraph(clientFeaturesModeDisabled().copy().withStyle(ChatFormatting.WHITE), text("features_mode.client.tooltip.disabled").copy().withStyle(ChatFormatting.GRAY)));
        boolean hasDefaultValue = false;
        if (defaultValue != null) {
            appendParagraph(message, defaultValueLine(defaultValue));
            hasDefaultValue = true;
        }
        // The stored body is a copy taken now. Scope and key are null, so tooltipConfigScope on
        // this result returns null until tooltipWithConfigKeyMetadata wraps it.
        return registerTooltip(message, new TooltipParts(message.copy(), false, null, null, hasDefaultValue, false));
    }

    public static Component scopeStatusInheritServerConfig() {
        return text("status.inherit_server_config").copy().withStyle(ChatFormatting.AQUA);
    }

    public static Component openProjectPageTooltip() {
        return text("open_project_page.tooltip");
    }

    public static Component saveFailed() {
        return text("save_failed");
    }

    public static Component fixInvalidFields() {
        return text("fix_invalid_fields");
    }

    public static Component serverUpdatePending() {
        return text("server_update.pending");
    }

    public static Component serverUpdateTimedOut() {
        return text("server_update.timeout");
    }

    public static Component clientConfigSaved() {
        return text("client_update.saved");
    }

    public static Component serverUpdateSaved() {
        return text("server_update.saved");
    }

    public static Component configSaved() {
        return text("save.succeeded");
    }

    public static Component serverUpdateRejectedPermission() {
        return text("server_update.rejected_permission");
    }

    public static Component serverUpdateFailed() {
        return text("server_update.failed");
    }

    public static Component serverUpdateSendFailed() {
        return text("server_update.send_failed");
    }

    public static Component serverUpdateUnavailable() {
        return text("server_update.unavailable");
    }

    public static Component confirmDiscardTitle() {
        return text("confirm_discard.title");
    }

    public static Component confirmDiscardMessage() {
        return text("confirm_discard.message");
    }

    public static Component confirmDiscardYes() {
        return text("confirm_discard.yes");
    }

    public static Component confirmDiscardNo() {
        return text("confirm_discard.no");
    }

    public static Component confirmSaveTitle() {
        return text("confirm_save.title");
    }

    public static Component confirmSaveMessage() {
        return text("confirm_save.message");
    }

    public static Component confirmSaveYes() {
        return text("confirm_save.yes");
    }

    public static Component confirmSaveNo() {
        return text("confirm_save.no");
    }

    public static Component unsavedChanges() {
        return text("unsaved_changes");
    }

    public static Component actionBarSection() {
        return text("section.action_bar");
    }

    public static Component broadcastsSection() {
        return text("section.broadcasts");
    }

    public static Component sharedServerSettingsSection() {
        return text("section.shared_server_settings");
    }

    public static Component sharedServerSettingsPending(String addonName) {
        return text("section.shared_server_settings.pending", addonName);
    }

    public static Component sharedServerSettingsUnavailable(String addonName) {
        return text("section.shared_server_settings.unavailable", addonName);
    }

    public static Component sharedServerSettingsIncompatible(String addonName, JsonConfigDocument.IncompatibleVersionDetails details) {
        return text("section.shared_server_settings.incompatible", addonName);
    }

    /**
     * The extra gray open_badge paragraph is appended only when details are given; with null the
     * tooltip is the bare incompatible message.
     */
    public static Component accessTooltipIncompatible(JsonConfigDocument.IncompatibleVersionDetails details) {
        MutableComponent message = text("status.access.tooltip.incompatible").copy();
        if (details != null) {
            appendParagraph(message, text("incompatible.details.open_badge").copy().withStyle(ChatFormatting.GRAY));
        }
        return message;
    }

    public static Component accessTooltipChecking() {
        return text("status.access.tooltip.checking", serverConfigPhrase());
    }

    public static Component incompatibleDetailsTitle() {
        return text("incompatible.details.title");
    }

    public static Component incompatibleDetailsIntro(String addonName) {
        return text("incompatible.details.intro", addonName);
    }

    public static Component incompatibleDetailsServerVersionHeading() {
        return text("incompatible.details.server_heading");
    }

    public static Component incompatibleDetailsClientVersionHeading() {
        return text("incompatible.details.client_heading");
    }

    public static Component incompatibleDetailsWhatToDoHeading() {
        return text("incompatible.details.next_steps_heading");
    }

    public static Component incompatibleDetailsDownloadHeading() {
        return text("incompatible.details.download_heading");
    }

    public static Component incompatibleDetailsWhatToDoBody(String addonName) {
        return text("incompatible.details.next_steps_body", addonName);
    }

    public static Component incompatibleDetailsOpenDownload() {
        return text("incompatible.details.open_download");
    }

    public static Component incompatibleDetailsDownloadTooltip(String downloadUrl) {
        // A null or blank URL, such as "  ", chooses the unavailable text. Otherwise the URL
        // becomes an aqua literal argument.
        if (downloadUrl == null || downloadUrl.isBlank()) {
            return text("incompatible.details.download_tooltip_unavailable");
        }
        return text("incompatible.details.download_tooltip", Component.literal(downloadUrl).withStyle(ChatFormatting.AQUA));
    }

    /**
     * Null details give the gray unknown text. A non-blank serverVersion wins as an aqua literal.
     * Otherwise the unknown text gets a protocol and schema paragraph only when both numbers are
     * at least zero. For example, protocol 4 and schema 2 add a paragraph showing "4" and "2",
     * while protocol 4 and schema -1 leave just the unknown text.
     */
    public static Component incompatibleDetailsServerVersionValue(JsonConfigDocument.IncompatibleVersionDetails details) {
        if (details == null) {
            return text("incompatible.details.server_version_unknown").copy().withStyle(ChatFormatting.GRAY);
        }
        if (details.serverVersion() != null && !details.serverVersion().isBlank()) {
            return Component.literal(details.serverVersion()).withStyle(ChatFormatting.AQUA);
        }
        MutableComponent message = text("incompatible.details.server_version_unknown").copy().withStyle(ChatFormatting.GRAY);
        if (details.serverProtocolVersion() >= 0 && details.serverSchemaVersion() >= 0) {
            appendParagraph(
                    message,
                    text(
                            "incompatible.details.server_protocol_schema_fallback",
                            Component.literal(Integer.toString(details.serverProtocolVersion())).withStyle(ChatFormatting.AQUA),
                            Component.literal(Integer.toString(details.serverSchemaVersion())).withStyle(ChatFormatting.AQUA)
                    ).copy().withStyle(ChatFormatting.GRAY)
            );
        }
        return message;
    }

    /**
     * Null details, or a null or blank client version, fall back to the gray unknown text.
     */
    public static Component incompatibleDetailsClientVersionValue(JsonConfigDocument.IncompatibleVersionDetails details) {
        if (details == null || details.clientVersion() == null || details.clientVersion().isBlank()) {
            return text("incompatible.details.client_version_unknown").copy().withStyle(ChatFormatting.GRAY);
        }
        return Component.literal(details.clientVersion()).withStyle(ChatFormatting.AQUA);
    }

    /**
     * Uses the same null-or-blank rule as the client version, applied to the download URL.
     */
    public static Component incompatibleDetailsDownloadValue(JsonConfigDocument.IncompatibleVersionDetails details) {
        if (details == null || details.downloadUrl() == null || details.downloadUrl().isBlank()) {
            return text("incompatible.details.download_unavailable").copy().withStyle(ChatFormatting.GRAY);
        }
        return Component.literal(details.downloadUrl()).withStyle(ChatFormatting.AQUA);
    }

    /**
     * Each locked-tooltip builder keeps one order: the feature's stored body, then the
     * client-overridable note if tooltipWithClientOverride marked the feature, then the gray
     * reason paragraph. The result is not registered, so metadata lookups on it fall back to
     * defaults.
     */
    public static Component serverConfigPermissionLockedTooltip(Component featureTooltip) {
        TooltipParts parts = tooltipParts(featureTooltip);
        MutableComponent message = visibleTooltipBody(featureTooltip, parts);
        appendClientOverrideNoteIfPresent(message, parts);
        appendParagraph(message, text("locked_tooltip.permission", operatorPhrase()).copy().withStyle(ChatFormatting.GRAY));
        return message;
    }

    public static Component serverConfigUnavailableLockedTooltip(Component featureTooltip) {
        TooltipParts parts = tooltipParts(featureTooltip);
        MutableComponent message = visibleTooltipBody(featureTooltip, parts);
        appendClientOverrideNoteIfPresent(message, parts);
        appendParagraph(message, text("locked_tooltip.unavailable", serverConfigPhrase()).copy().withStyle(ChatFormatting.GRAY));
        return message;
    }

    /**
     * The incompatible paragraph is the whole accessTooltipIncompatible text, so it carries the
     * open_badge line only when details is non-null.
     */
    public static Component serverConfigIncompatibleLockedTooltip(Component featureTooltip, JsonConfigDocument.IncompatibleVersionDetails details) {
        TooltipParts parts = tooltipParts(featureTooltip);
        MutableComponent message = visibleTooltipBody(featureTooltip, parts);
        appendClientOverrideNoteIfPresent(message, parts);
        appendParagraph(message, accessTooltipIncompatible(details).copy().withStyle(ChatFormatting.GRAY));
        return message;
    }

    public static Component serverConfigPendingLockedTooltip(Component featureTooltip) {
        TooltipParts parts = tooltipParts(featureTooltip);
        MutableComponent message = visibleTooltipBody(featureTooltip, parts);
        appendClientOverrideNoteIfPresent(message, parts);
        // Uses the same key and phrase as accessTooltipChecking, styled gray as a trailing reason.
        appendParagraph(message, text("status.access.tooltip.checking", serverConfigPhrase()).copy().withStyle(ChatFormatting.GRAY));
        return message;
    }

    /**
     * Uses the same paragraph that serverConfigPermissionLockedTooltip appends, for callers that
     * show the note on its own.
     */
    public static Component lockedTooltipPermissionNote() {
        return text("locked_tooltip.permission", operatorPhrase()).copy().withStyle(ChatFormatting.GRAY);
    }

    public static Component statusLabel() {
        return text("status.label");
    }

    public static Component scopeStatusEnabled() {
        return text("status.enabled").copy().withStyle(ChatFormatting.GREEN);
    }

    public static Component scopeStatusDisabled() {
        return text("status.disabled").copy().withStyle(ChatFormatting.GRAY);
    }

    public static Component scopeStatusReadOnly() {
        return text("status.read_only").copy().withStyle(ChatFormatting.GRAY);
    }

    /**
     * All four parts are appended to an empty root so each keeps its own style. For example, false
     * gives the gray disabled text, a gray " (", the read-only text and a gray ")".
     */
    public static Component scopeStatusWithReadOnly(boolean enabled) {
        MutableComponent message = Component.empty();
        message.append(enabled ? scopeStatusEnabled() : scopeStatusDisabled());
        message.append(Component.literal(" (").withStyle(ChatFormatting.GRAY));
        message.append(scopeStatusReadOnly());
        message.append(Component.literal(")").withStyle(ChatFormatting.GRAY));
        return message;
    }

    /**
     * This builder and the five after it add no client-overridable note. They append only their
     * inheritance paragraph to the stored body, and their results are not registered.
     */
    public static Component clientInheritedFromServerTooltip(Component featureTooltip) {
        TooltipParts parts = tooltipParts(featureTooltip);
        MutableComponent message = visibleTooltipBody(featureTooltip, parts);
        appendParagraph(message, text("client_inherits_server", serverConfigPhrase()).copy().withStyle(ChatFormatting.GRAY));
        return message;
    }

    public static Component clientInheritedFromLocalServerTooltip(Component featureTooltip) {
        TooltipParts parts = tooltipParts(featureTooltip);
        MutableComponent message = visibleTooltipBody(featureTooltip, parts);
        appendParagraph(message, text("client_inherits_local_server", serverConfigPhrase()).copy().withStyle(ChatFormatting.GRAY));
        return message;
    }

    public static Component clientOverridesServerTooltip(Component featureTooltip) {
        TooltipParts parts = tooltipParts(featureTooltip);
        MutableComponent message = visibleTooltipBody(featureTooltip, parts);
        appendParagraph(message, text("client_overrides_server", clientConfigPhrase(), serverConfigPhrase()).copy().withStyle(ChatFormatting.GRAY));
        return message;
    }

    public static Component clientOverridesLocalServerTooltip(Component featureTooltip) {
        TooltipParts parts = tooltipParts(featureTooltip);
        MutableComponent message = visibleTooltipBody(featureTooltip, parts);
        appendParagraph(message, text("client_overrides_local_server", clientConfigPhrase(), serverConfigPhrase()).copy().withStyle(ChatFormatting.GRAY));
        return message;
    }

    public static Component clientInheritedFromUnknownServerTooltip(Component featureTooltip) {
        TooltipParts parts = tooltipParts(featureTooltip);
        MutableComponent message = visibleTooltipBody(featureTooltip, parts);
        appendParagraph(message, text("client_inherits_server_unknown", serverConfigPhrase()).copy().withStyle(ChatFormatting.GRAY));
        return message;
    }

    public static Component clientInheritedFromVanillaTooltip(Component featureTooltip, String addonName) {
        TooltipParts parts = tooltipParts(featureTooltip);
        MutableComponent message = visibleTooltipBody(featureTooltip, parts);
        appendParagraph(message, text("client_inherits_vanilla", clientConfigPhrase(), addonName).copy().withStyle(ChatFormatting.GRAY));
        return message;
    }

    /**
     * Idempotent per tooltip: if the stored parts already record a default value, the body is
     * reused unchanged, so wrapping twice shows one default line. The other flags, scope and key
     * carry over into the newly registered result.
     */
    public static Component tooltipWithDefaultValue(Component featureTooltip, Component defaultValue) {
        TooltipParts parts = tooltipParts(featureTooltip);
        MutableComponent message = visibleTooltipBody(featureTooltip, parts);
        boolean hasDefaultValue = parts.hasDefaultValue();
        if (!hasDefaultValue) {
            appendParagraph(message, defaultValueLine(defaultValue));
            hasDefaultValue = true;
        }
        return registerTooltip(message, new TooltipParts(message.copy(), parts.clientOverridable(), parts.configScope(), parts.normalizedKey(), hasDefaultValue, parts.hasAllowedRange()));
    }

    /**
     * Only sets the flag and re-registers. The note text is added later by normalizedTooltip or
     * the locked builders, so marking twice never duplicates it.
     */
    public static Component tooltipWithClientOverride(Component featureTooltip) {
        TooltipParts parts = tooltipParts(featureTooltip);
        MutableComponent message = visibleTooltipBody(featureTooltip, parts);
        return registerTooltip(message, new TooltipParts(message.copy(), true, parts.configScope(), parts.normalizedKey(), parts.hasDefaultValue(), parts.hasAllowedRange()));
    }

    /**
     * Replaces scope and key with the given values while keeping the body and the other flags.
     */
    public static Component tooltipWithConfigKeyMetadata(Component featureTooltip, ConfigScope scope, String normalizedKey) {
        TooltipParts parts = tooltipParts(featureTooltip);
        MutableComponent message = visibleTooltipBody(featureTooltip, parts);
        return registerTooltip(message, new TooltipParts(message.copy(), parts.clientOverridable(), scope, normalizedKey, parts.hasDefaultValue(), parts.hasAllowedRange()));
    }

    /**
     * A null tooltip, or one that was never registered, yields null here; so does a registered one
     * that has not been given key metadata.
     */
    public static ConfigScope tooltipConfigScope(Component featureTooltip) {
        return tooltipParts(featureTooltip).configScope();
    }

    public static String tooltipNormalizedKey(Component featureTooltip) {
        return tooltipParts(featureTooltip).normalizedKey();
    }

    /**
     * Turns the pending client-overridable flag into its visible paragraph. The result is not
     * registered, so it should be used for display rather than further wrapping.
     */
    public static Component normalizedTooltip(Component featureTooltip) {
        TooltipParts parts = tooltipParts(featureTooltip);
        MutableComponent message = visibleTooltipBody(featureTooltip, parts);
        appendClientOverrideNoteIfPresent(message, parts);
        return message;
    }

    /**
     * For example, minimum 1 and maximum 64 on a tooltip without a range append the gray
     * allowed_range line with 1 and 64 and register with hasAllowedRange true. Wrapping that
     * result again, even with other bounds, adds no second range line.
     */
    public static Component tooltipWithAllowedRange(Component featureTooltip, int minimum, int maximum) {
        TooltipParts parts = tooltipParts(featureTooltip);
        MutableComponent message = visibleTooltipBody(featureTooltip, parts);
        boolean hasAllowedRange = parts.hasAllowedRange();
        if (!hasAllowedRange) {
            appendParagraph(message, text("allowed_range", minimum, maximum).copy().withStyle(ChatFormatting.GRAY));
            hasAllowedRange = true;
        }
        return registerTooltip(message, new TooltipParts(message.copy(), parts.clientOverridable(), parts.configScope(), parts.normalizedKey(), parts.hasDefaultValue(), hasAllowedRange));
    }

    public static Component integerRangeValidation(int minimum, int maximum) {
        return text("validation.integer_range", minimum, maximum);
    }

    public static Component serverUpdateIncompatible() {
        return text("server_update.incompatible");
    }

    /**
     * Resolves a tooltip to its parts. Null gives an empty body with every flag false. A
     * registered object gives its stored parts, matched by identity, so a copy or a distinct but
     * equal-looking component misses. Anything else gives a copy of itself with default flags.
     */
    private static TooltipParts tooltipParts(Component featureTooltip) {
        if (featureTooltip == null) {
            return new TooltipParts(Component.empty(), false, null, null, false, false);
        }
        synchronized (TOOLTIP_METADATA_LOCK) {
            // Drain first so cleared keys are removed before the probe.
            drainTooltipMetadataQueue();
            TooltipParts parts = TOOLTIP_METADATA.get(new TooltipMetadataLookup(featureTooltip));
            if (parts != null) {
                return parts;
            }
        }
        // The fallback is built outside the lock because it touches no shared state.
        return new TooltipParts(featureTooltip.copy(), false, null, null, false, false);
    }

    /**
     * The separator is added only when the message renders non-blank, so on an empty start such as
     * Component.empty() the first paragraph sits at the top with no leading blank lines.
     */
    private static void appendParagraph(MutableComponent message, Component paragraph) {
        if (!message.getString().isBlank()) {
            message.append(Component.literal("\n\n"));
        }
        message.append(paragraph);
    }

    /**
     * The label and body keep the styles their callers gave them; only the ": " separator is
     * styled here.
     */
    private static Component labeledTooltipParagraph(Component label, Component body) {
        MutableComponent message = Component.empty();
        message.append(label);
        message.append(Component.literal(": ").withStyle(ChatFormatting.WHITE));
        message.append(body);
        return message;
    }

    private static Component defaultValueLine(Component defaultValue) {
        return text("default_value", defaultValue).copy().withStyle(ChatFormatting.GRAY);
    }

    /**
     * Returns a fresh copy of the stored body, so appends by callers never alter the body held in
     * the table.
     */
    private static MutableComponent visibleTooltipBody(Component featureTooltip, TooltipParts parts) {
        return parts.body().copy();
    }

    /**
     * This is the only place the clientOverridable flag becomes visible text.
     */
    private static void appendClientOverrideNoteIfPresent(MutableComponent message, TooltipParts parts) {
        if (!parts.clientOverridable()) {
            return;
        }
        appendParagraph(message, text("client_overridable", clientConfigPhrase(), serverConfigPhrase()).copy().withStyle(ChatFormatting.GRAY));
    }

    /**
     * Each call returns a new blue copy, so styling it further never changes the shared
     * clientConfig text.
     */
    private static Component clientConfigPhrase() {
        return clientConfig().copy().withStyle(ChatFormatting.BLUE);
    }

    private static Component serverConfigPhrase() {
        return serverConfig().copy().withStyle(ChatFormatting.BLUE);
    }

    private static Component operatorPhrase() {
        return text("operator").copy().withStyle(ChatFormatting.YELLOW);
    }

    /**
     * All keys share KEY_PREFIX. For example, "save" resolves to
     * "dradavio_fabric_core.config.save". Arguments fill the translation placeholders in order.
     */
    private static Component text(String key, Object... arguments) {
        return Component.translatable(KEY_PREFIX + key, arguments);
    }

    /**
     * Keys the entry by the exact object returned. Callers must pass that same instance, not a
     * copy, to later decorators, or tooltipParts will miss and fall back to defaults.
     */
    private static Component registerTooltip(MutableComponent tooltip, TooltipParts parts) {
        synchronized (TOOLTIP_METADATA_LOCK) {
            drainTooltipMetadataQueue();
            TOOLTIP_METADATA.put(new TooltipMetadataReference(tooltip, TOOLTIP_METADATA_QUEUE), parts);
        }
        return tooltip;
    }

    /**
     * HashMap.remove checks the key by reference before calling equals, so a cleared reference,
     * whose equals now returns false, still removes its own entry. Its cached identity hash
     * locates the bucket.
     */
    private static void drainTooltipMetadataQueue() {
        TooltipMetadataReference staleReference;
        while ((staleReference = (TooltipMetadataReference) TOOLTIP_METADATA_QUEUE.poll()) != null) {
            TOOLTIP_METADATA.remove(staleReference);
        }
    }

    /**
     * Holds a snapshot of the body plus flags. clientOverridable marks the note as pending.
     * hasDefaultValue and hasAllowedRange record that those paragraphs are already in the body, so
     * decorators do not repeat them.
     */
    private record TooltipParts(
            Component body,
            boolean clientOverridable,
            ConfigScope configScope,
            String normalizedKey,
            boolean hasDefaultValue,
            boolean hasAllowedRange
    ) {
    }

    /**
     * The map stores TooltipMetadataReference keys but is probed with TooltipMetadataLookup, so
     * both kinds compare through component() by identity and must hash alike.
     */
    private sealed interface TooltipMetadataKey permits TooltipMetadataLookup, TooltipMetadataReference {
        Component component();
    }

    /**
     * The weak key stored in the map, enqueued on TOOLTIP_METADATA_QUEUE once its tooltip is
     * collected.
     */
    private static final class TooltipMetadataReference extends WeakReference<Component> implements TooltipMetadataKey {
        private final int identityHash;

        private TooltipMetadataReference(Component component, ReferenceQueue<Component> queue) {
            super(component, queue);
            // The hash is captured at construction because it cannot be recomputed after the
            // referent is cleared, and it must stay fixed while the key is in the map.
            this.identityHash = System.identityHashCode(component);
        }

        @Override
        public Component component() {
            return get();
        }

        @Override
        public boolean equals(Object other) {
            Component component = get();
            // A cleared reference equals nothing, so only the reference check in HashMap can match
            // it during removal.
            return component != null && other instanceof TooltipMetadataKey key && component == key.component();
        }

        @Override
        public int hashCode() {
            return identityHash;
        }
    }

    /**
     * A probe built per lookup that holds a strong reference; its hash matches the stored key's
     * because both use System.identityHashCode of the same object.
     */
    private static final class TooltipMetadataLookup implements TooltipMetadataKey {
        private final Component component;
        private final int identityHash;

        private TooltipMetadataLookup(Component component) {
            this.component = component;
            this.identityHash = System.identityHashCode(component);
        }

        @Override
        public Component component() {
            return component;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof TooltipMetadataKey key && component == key.component();
        }

        @Override
        public int hashCode() {
            return identityHash;
        }
    }
}
