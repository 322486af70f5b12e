/*
 * Screen states that the remote session controller's resolveSession chooses among.
 */
package dev.dradavio.minecraft.core.client.ui.config;

enum JsonConfigScreenMode {
    MAIN_MENU,
    SINGLEPLAYER,
    MULTIPLAYER_SERVER_PENDING,
    MULTIPLAYER_SERVER_INCOMPATIBLE,
    MULTIPLAYER_CLIENT_ONLY,
    MULTIPLAYER_SERVER_READ_ONLY,
    MULTIPLAYER_SERVER_EDITABLE
}
