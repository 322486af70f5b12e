/*
 * Shows why a remote server's config is incompatible with this client: the server version, the
 * client version, what to do, and a download entry. These sit in a scrolling list between a
 * title-and-intro block and a two-button footer. The details come either as a fixed snapshot or
 * from a config document. With a document, refreshFromRemoteServerConfig re-reads them and
 * rebuilds the widgets only when they changed. The Done button and onClose both return to the
 * parent screen, and the download link goes through the game's link-confirmation screen.
 */
package dev.dradavio.minecraft.core.client.ui.config;

import dev.dradavio.minecraft.core.client.ui.DradavioConfigScreen;
import dev.dradavio.minecraft.core.client.ui.DradavioConfigText;
import dev.dradavio.minecraft.core.client.ui.DradavioLinkButton;
import dev.dradavio.minecraft.core.client.ui.DradavioSettingsList;
import dev.dradavio.minecraft.core.config.JsonConfigDocument;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/// Shared details screen for remote multiplayer config incompatibility.
public final class JsonConfigIncompatibleDetailsScreen extends DradavioConfigScreen {
    private final Screen parent;
    private final String modName;
    private final JsonConfigDocument<?> document;
    /**
     * Not final, because syncDetailsFromDocument replaces it while the document still reports an
     * incompatibility; it may be null, which downloadUrl treats as having no link.
     */
    private JsonConfigDocument.IncompatibleVersionDetails details;

    public JsonConfigIncompatibleDetailsScreen(
            Screen parent,
            String modName,
            JsonConfigDocument.IncompatibleVersionDetails details
    ) {
        // No document is kept, so resolveLiveDetails always returns the given details and this
        // screen never changes them.
        this(parent, modName, details, null);
    }

    /**
     * Takes the mod name and the current details from the document and keeps the document for
     * later refreshes; a null document throws before anything else is read from it.
     */
    public JsonConfigIncompatibleDetailsScreen(Screen parent, JsonConfigDocument<?> document) {
        this(
                parent,
                Objects.requireNonNull(document).modName(),
                document.incompatibleVersionDetails(),
                document
        );
    }

    private JsonConfigIncompatibleDetailsScreen(
            Screen parent,
            String modName,
            JsonConfigDocument.IncompatibleVersionDetails details,
            JsonConfigDocument<?> document
    ) {
        super(DradavioConfigText.incompatibleDetailsTitle());
        this.parent = parent;
        this.modName = modName;
        this.details = details;
        this.document = document;
    }

    public JsonConfigDocument<?> document() {
        return document;
    }

    /**
     * Rebuilds the widgets, keeping the settings list's scroll position, only when
     * syncDetailsFromDocument reports a change, so an unchanged update leaves the screen as it is.
     */
    public void refreshFromRemoteServerConfig() {
        if (syncDetailsFromDocument()) {
            rebuildWidgetsKeepingSettingsScroll();
        }
    }

    /**
     * Stores the new details and returns true only when they differ, by equals, from the current
     * ones.
     */
    boolean syncDetailsFromDocument() {
        JsonConfigDocument.IncompatibleVersionDetails next = resolveLiveDetails(document, details);
        if (Objects.equals(details, next)) {
            return false;
        }

        details = next;
        return true;
    }

    static JsonConfigDocument.IncompatibleVersionDetails resolveLiveDetails(
            JsonConfigDocument<?> document,
            JsonConfigDocument.IncompatibleVersionDetails currentDetails
    ) {
        // Without a document, or once the document no longer reports an incompatibility, the last
        // known details are kept rather than cleared, so the screen goes on showing them.
        if (document == null || !document.remoteServerConfigIncompatible()) {
            return currentDetails;
        }

        return document.incompatibleVersionDetails();
    }

    @Override
    protected void init() {
        int left = contentLeft();
        int width = contentWidth();
        addText(left, TITLE_Y, title.copy().withStyle(ChatFormatting.WHITE), width, false, 1);
        MultiLineTextWidget introWidget = addText(
                left,
                24,
                DradavioConfigText.incompatibleDetailsIntro(modName).copy().withStyle(ChatFormatting.GRAY),
                width,
                false,
                3
        );
        // The list starts 10 below the intro's measured bottom, so an intro that wraps onto more
        // lines pushes the list down.
        int introBottom = introWidget.getY() + introWidget.getHeight() + 10;
        // The footer has two button slots: slot 0 holds the download button and slot 1 holds Done.
        FooterLayout footer = footerLayout(2);
        DradavioSettingsList settingsList = addSettingsListAboveFooter(footer, introBottom);

        addSectionHeader(settingsList, DradavioConfigText.incompatibleDetailsServerVersionHeading());
        settingsList.addCompactText(DradavioConfigText.incompatibleDetailsServerVersionValue(details), 3, 0);
        settingsList.addSpacer(4 * 2);

        addSectionHeader(settingsList, DradavioConfigText.incompatibleDetailsClientVersionHeading());
        settingsList.addCompactText(DradavioConfigText.incompatibleDetailsClientVersionValue(details), 3, 0);
        settingsList.addSpacer(4 * 2);

        addSectionHeader(settingsList, DradavioConfigText.incompatibleDetailsWhatToDoHeading());
        settingsList.addCompactText(
                DradavioConfigText.incompatibleDetailsWhatToDoBody(modName).copy().withStyle(ChatFormatting.GRAY),
                4,
                0
        );
        settingsList.addSpacer(4 * 2);

        addSectionHeader(settingsList, DradavioConfigText.incompatibleDetailsDownloadHeading());
        // With a usable URL, the value is a clickable link capped at the content width; otherwise
        // the same text is shown as plain compact text.
        if (hasDownloadUrl()) {
            DradavioLinkButton downloadLink = new DradavioLinkButton(
                    font,
                    0,
                    0,
                    DradavioConfigText.incompatibleDetailsDownloadValue(details),
                    ignored -> openDownloadLink()
            ).setMaximumWidth(contentWidth());
            applyTooltip(downloadLink, Tooltip.create(DradavioConfigText.incompatibleDetailsDownloadTooltip(downloadUrl())));
            settingsList.addControl(downloadLink, 0);
        } else {
            settingsList.addCompactText(DradavioConfigText.incompatibleDetailsDownloadValue(details), 4, 0);
        }
        settingsList.addSpacer(4);

        Button downloadButton = footer.button(
                DradavioConfigText.incompatibleDetailsOpenDownload(),
                ignored -> openDownloadLink(),
                0
        ).build();
        // The footer download button is always added but stays inactive when there is no URL;
        // openDownloadLink checks the URL again anyway.
        downloadButton.active = hasDownloadUrl();
        applyTooltip(downloadButton, Tooltip.create(DradavioConfigText.incompatibleDetailsDownloadTooltip(downloadUrl())));
        addRenderableWidget(downloadButton);
        addRenderableWidget(footer.button(DradavioConfigText.done(), ignored -> closeToParent(), 1).build());
    }

    @Override
    public void onClose() {
        closeToParent();
    }

    /**
     * Every tooltip requested through this hook is empty, whatever text or editable flag is
     * passed; the download tooltips are set directly with Tooltip.create instead.
     */
    @Override
    protected Tooltip tooltip(Component featureTooltip, boolean editable) {
        return Tooltip.create(Component.empty());
    }

    private boolean hasDownloadUrl() {
        // A null URL from the details counts as no URL, and so does a blank one.
        return downloadUrl() != null && !downloadUrl().isBlank();
    }

    private String downloadUrl() {
        return details == null ? "" : details.downloadUrl();
    }

    private void openDownloadLink() {
        // Does nothing when there is no URL or when the screen is not attached to a client.
        if (!hasDownloadUrl() || minecraft == null) {
            return;
        }

        // Opens the link only after the user confirms it in the game's confirmation screen, which
        // comes back to this screen afterwards.
        ConfirmLinkScreen.confirmLinkNow(this, downloadUrl());
    }

    private void closeToParent() {
        if (minecraft != null) {
            minecraft.gui.setScreen(parent);
        }
    }
}
