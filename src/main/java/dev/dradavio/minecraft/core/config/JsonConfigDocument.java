/*
 * Loads, validates, normalizes and atomically saves one mod's JSON config file, and keeps an
 * immutable snapshot of the server-scope settings received from a connected server. initialize
 * must run first under the file lock: it reads the file, backs up and replaces unreadable or
 * wrong-schema content with defaults, and rewrites files whose stored tree differs from the
 * normalized encoding. A save sanitizes the value, compares both scopes with the previous value,
 * writes through a temp file and move, then publishes the new local value, broadcasts server-scope
 * changes and notifies the listener. The clear, mark and accept methods for remote state swap the
 * whole snapshot in a volatile field and return whether it actually changed.
 */
package dev.dradavio.minecraft.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import dev.dradavio.minecraft.core.VersionInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * A schema-versioned JSON configuration document with client and server scopes.
 * <p>
 * The client scope stays in the player's local config file. The server scope can be mirrored
 * from a connected server.
 *
 * @param <T> configuration value type
 */
public final class JsonConfigDocument<T> {
    /**
     * Shared by file output and scope strings; HTML escaping is off so characters such as < and =
     * are written literally instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private final String modId;
    private final String modName;
    private final String fileName;
    private final JsonConfigAdapter<T> adapter;
    private final JsonConfigSaveListener<T> saveListener;
    /**
     * Serializes initialize and the read, compare, write and publish steps of save, so two saves
     * cannot interleave their scope comparisons or file writes; the remote snapshot is not guarded
     * by it.
     */
    private final Object fileWriteLock = new Object();

    /**
     * Null until initialize, or the first successful save, publishes a value; currentLocalValue
     * substitutes fresh defaults while it is null.
     */
    private volatile T localValue;
    /**
     * Immutable record replaced as a whole; readers copy it into a local variable first so every
     * field they read comes from the same snapshot.
     */
    private volatile RemoteServerConfigSnapshot<T> remoteServerSnapshot = RemoteServerConfigSnapshot.unresolved();
    /**
     * Null until initialize; the logWarn helpers drop their messages while it is null.
     */
    private volatile Logger logger;
    private volatile boolean initialized;

    public JsonConfigDocument(String modId, String modName, JsonConfigAdapter<T> adapter) {
        this(modId, modName, FabricConfigFiles.defaultFileName(modId), adapter, null);
    }

    public JsonConfigDocument(
            String modId,
            String modName,
            JsonConfigAdapter<T> adapter,
            JsonConfigSaveListener<T> saveListener
    ) {
        this(modId, modName, FabricConfigFiles.defaultFileName(modId), adapter, saveListener);
    }

    public JsonConfigDocument(String modId, String modName, String fileName, JsonConfigAdapter<T> adapter) {
        this(modId, modName, fileName, adapter, null);
    }

    public JsonConfigDocument(
            String modId,
            String modName,
            String fileName,
            JsonConfigAdapter<T> adapter,
            JsonConfigSaveListener<T> saveListener
    ) {
        this.modId = requireValidModId(modId);
        this.modName = requireNonBlank(modName, "Mod name");
        this.fileName = requireNonBlank(fileName, "Config file name");
        this.adapter = Objects.requireNonNull(adapter);
        this.saveListener = saveListener;
        // The returned path is discarded; the call makes FabricConfigFiles resolve the file name
        // during construction, so any exception it throws surfaces here instead of at the first
        // load or save.
        FabricConfigFiles.configPath(this.fileName);
        // Runs after every final field is assigned, so the registry receives a fully populated
        // document.
        JsonConfigs.register(this);
    }

    public String modId() {
        return modId;
    }

    public String modName() {
        return modName;
    }

    public String fileName() {
        return fileName;
    }

    public int schemaVersion() {
        return adapter.schemaVersion();
    }

    /**
     * Loads or creates this document and initializes the shared common networking controller.
     *
     * <p>Unreadable files and files with a different schema version are backed up and
     * replaced with defaults.</p>
     */
    public void initialize(Logger logger) {
        synchronized (fileWriteLock) {
            // Set before the initialized check, so a repeated call still replaces the logger even
            // though loading is skipped.
            this.logger = Objects.requireNonNull(logger);
            if (initialized) {
                return;
            }
            // Runs while holding the lock, so a concurrent save cannot write the file between this
            // read and the publish of localValue.
            localValue = loadOrCreateLatestLocked();
            // Networking setup is reached only once per document, after the local value exists.
            JsonConfigs.initializeCommonNetworking(modId);
            initialized = true;
        }
    }

    public T defaultValue() {
        // Recomputed and sanitized on every call, so callers never share one defaults instance.
        return adapter.sanitize(adapter.defaults());
    }

    public String defaultValueJson() {
        return toJsonString(defaultValue());
    }

    public T currentLocalValue() {
        return localValue == null ? defaultValue() : localValue;
    }

    /**
     * Uses the server's snapshot value as the base and copies the CLIENT scope from the local
     * value, so the result has server-scope fields from the server and the player's own client
     * fields; with no available snapshot it is simply the local value.
     */
    public T currentServerValueForClient() {
        RemoteServerConfigSnapshot<T> snapshot = remoteServerSnapshot;
        if (snapshot.available() && snapshot.value() != null) {
            return adapter.copyScope(snapshot.value(), currentLocalValue(), ConfigScope.CLIENT);
        }
        return currentLocalValue();
    }

    /**
     * Inheritance is optional and depends only on whether the adapter also implements
     * ClientServerSettingsInheritanceAdapter.
     */
    public boolean supportsClientServerSettingsInheritance() {
        return clientServerSettingsInheritanceAdapter() != null;
    }

    public boolean clientInheritsServerSettings(T value) {
        ClientServerSettingsInheritanceAdapter<T> adapter = clientServerSettingsInheritanceAdapter();
        if (adapter == null) {
            return false;
        }
        // Reports false when the adapter lacks inheritance support; otherwise the value is
        // sanitized before the adapter reads the flag.
        return adapter.clientInheritsServerSettings(this.adapter.sanitize(value));
    }

    public T withClientInheritServerSettings(T value, boolean enabled) {
        ClientServerSettingsInheritanceAdapter<T> adapter = clientServerSettingsInheritanceAdapter();
        if (adapter == null) {
            return this.adapter.sanitize(value);
        }
        // Sanitized on the way in and on the way out, so the inheritance adapter only sees, and
        // callers only receive, normalized values.
        return this.adapter.sanitize(adapter.withClientInheritServerSettings(this.adapter.sanitize(value), enabled));
    }

    public T inheritOverlappingServerSettings(T value) {
        ClientServerSettingsInheritanceAdapter<T> adapter = clientServerSettingsInheritanceAdapter();
        if (adapter == null) {
            return this.adapter.sanitize(value);
        }
        return this.adapter.sanitize(adapter.inheritOverlappingServerSettings(this.adapter.sanitize(value)));
    }

    /**
     * Example: with serverSettingsAvailable false the result is the sanitized local value; with
     * true it is the server value carrying the local CLIENT scope, and if the local value opts
     * into inheritance, overlapping server settings are then pulled into it.
     */
    public T effectiveClientValue(T localValue, T serverValue, boolean serverSettingsAvailable) {
        T sanitizedLocalValue = adapter.sanitize(localValue);
        if (!serverSettingsAvailable) {
            // Without a compatible live server value, the player's local client settings remain usable.
            return sanitizedLocalValue;
        }

        T mergedValue = adapter.copyScope(serverValue, sanitizedLocalValue, ConfigScope.CLIENT);
        // The inheritance flag is read from the sanitized local value, not from the merged value.
        if (!clientInheritsServerSettings(sanitizedLocalValue)) {
            return mergedValue;
        }
        return inheritOverlappingServerSettings(mergedValue);
    }

    public T currentEffectiveValueForClient(boolean serverSettingsAvailable) {
        return effectiveClientValue(currentLocalValue(), currentServerValueForClient(), serverSettingsAvailable);
    }

    public boolean hasRemoteServerConfig() {
        return remoteServerSnapshot.state() == RemoteServerConfigState.AVAILABLE;
    }

    public boolean awaitingRemoteServerConfig() {
        return remoteServerSnapshot.state() == RemoteServerConfigState.UNRESOLVED;
    }

    public boolean remoteServerConfigIncompatible() {
        return remoteServerSnapshot.state() == RemoteServerConfigState.INCOMPATIBLE;
    }

    public RemoteServerConfigState remoteServerConfigState() {
        return remoteServerSnapshot.state();
    }

    public boolean canEditRemoteServerConfig() {
        return remoteServerSnapshot.editable();
    }

    public int remoteServerPlayerLimit() {
        return remoteServerSnapshot.playerLimit();
    }

    public int remoteServerProtocolVersion() {
        return remoteServerSnapshot.protocolVersion();
    }

    public int remoteServerSchemaVersion() {
        return remoteServerSnapshot.schemaVersion();
    }

    public String remoteServerVersion() {
        return remoteServerSnapshot.version();
    }

    public String remoteServerDownloadUrl() {
        return remoteServerSnapshot.downloadUrl();
    }

    /**
     * Reads the field once, so every view component comes from one snapshot.
     */
    public RemoteServerConfigView remoteServerConfigView() {
        RemoteServerConfigSnapshot<T> snapshot = remoteServerSnapshot;
        return new RemoteServerConfigView(
                snapshot.state(),
                snapshot.available(),
                snapshot.editable(),
                snapshot.playerLimit(),
                snapshot.protocolVersion(),
                snapshot.schemaVersion(),
                snapshot.version(),
                snapshot.downloadUrl()
        );
    }

    public String localModVersion() {
        return VersionInfo.version(modId);
    }

    public String localDownloadUrl() {
        return VersionInfo.downloadUrl(modId);
    }

    public IncompatibleVersionDetails incompatibleVersionDetails() {
        RemoteServerConfigSnapshot<T> snapshot = remoteServerSnapshot;
        // A null or blank server URL falls back to this mod's own download URL, so the details
        // always offer the local one when the server sent none.
        String downloadUrl = snapshot.downloadUrl() == null || snapshot.downloadUrl().isBlank()
                ? localDownloadUrl()
                : snapshot.downloadUrl();
        return new IncompatibleVersionDetails(
                localModVersion(),
                snapshot.version(),
                JsonConfigs.NETWORK_PROTOCOL_VERSION,
                snapshot.protocolVersion(),
                schemaVersion(),
                snapshot.schemaVersion(),
                downloadUrl
        );
    }

    /**
     * Record equality compares every component, including value through T.equals, so clearing an
     * already unresolved snapshot reports no change.
     */
    public boolean clearRemoteServerConfig() {
        RemoteServerConfigSnapshot<T> next = RemoteServerConfigSnapshot.unresolved();
        if (Objects.equals(remoteServerSnapshot, next)) {
            return false;
        }
        remoteServerSnapshot = next;
        return true;
    }

    public boolean markRemoteServerConfigUnavailable() {
        RemoteServerConfigSnapshot<T> next = RemoteServerConfigSnapshot.unavailable();
        if (Objects.equals(remoteServerSnapshot, next)) {
            return false;
        }
        remoteServerSnapshot = next;
        return true;
    }

    public boolean markRemoteServerConfigIncompatible(int serverProtocolVersion, int serverSchemaVersion) {
        RemoteServerConfigSnapshot<T> next = RemoteServerConfigSnapshot.incompatible(
                serverProtocolVersion,
                serverSchemaVersion
        );
        if (Objects.equals(remoteServerSnapshot, next)) {
            return false;
        }
        remoteServerSnapshot = next;
        return true;
    }

    /**
     * Applies only while the state is INCOMPATIBLE; nulls become empty strings, matching the
     * snapshot defaults, so resending identical or absent details reports no change.
     */
    public boolean acceptRemoteServerIncompatibleDetails(String serverVersion, String downloadUrl) {
        RemoteServerConfigSnapshot<T> current = remoteServerSnapshot;
        if (current.state() != RemoteServerConfigState.INCOMPATIBLE) {
            return false;
        }
        String normalizedServerVersion = serverVersion == null ? "" : serverVersion;
        String normalizedDownloadUrl = downloadUrl == null ? "" : downloadUrl;
        RemoteServerConfigSnapshot<T> next = current.withVersionDetails(normalizedServerVersion, normalizedDownloadUrl);
        if (Objects.equals(current, next)) {
            return false;
        }
        remoteServerSnapshot = next;
        return true;
    }

    /**
     * Checks run in a fixed order: version mismatch, then player limit, then parsing. Example:
     * matching protocol but server schema 3 against local schema 4 yields an INCOMPATIBLE snapshot
     * holding 3 without reading the JSON; a limit of -1 or malformed JSON yields UNAVAILABLE.
     */
    public boolean acceptRemoteServerConfig(
            String rawJson,
            boolean canEdit,
            int playerLimit,
            int serverProtocolVersion,
            int serverSchemaVersion
    ) {
        // Any other protocol, or a schema that differs from the local schema, is marked
        // incompatible before the JSON is parsed.
        if (serverProtocolVersion != JsonConfigs.NETWORK_PROTOCOL_VERSION
                || serverSchemaVersion != adapter.schemaVersion()) {
            return markRemoteServerConfigIncompatible(serverProtocolVersion, serverSchemaVersion);
        }
        if (playerLimit < 0) {
            logWarn("Rejected a remote server config snapshot with a negative player limit.");
            return markRemoteServerConfigUnavailable();
        }

        final T merged;
        try {
            JsonObject scopeJson = parseRequiredObject(rawJson);
            // The server scope is merged onto the current local value, so the snapshot holds a
            // complete T whose non-server fields come from the local config.
            merged = adapter.mergeScope(currentLocalValue(), scopeJson, ConfigScope.SERVER);
        } catch (RuntimeException exception) {
            logWarn("Rejected a malformed remote server config snapshot.", exception);
            return markRemoteServerConfigUnavailable();
        }

        RemoteServerConfigSnapshot<T> next = RemoteServerConfigSnapshot.available(
                merged,
                canEdit,
                playerLimit,
                serverProtocolVersion,
                serverSchemaVersion
        );
        // Resending the same config with the same flags leaves the snapshot untouched and returns
        // false.
        if (Objects.equals(remoteServerSnapshot, next)) {
            return false;
        }
        remoteServerSnapshot = next;
        return true;
    }

    /**
     * Passes no server, so server-scope changes are saved locally but never broadcast.
     */
    public void saveLocal(T value) throws IOException {
        save(value, null, JsonConfigSaveContext.Origin.LOCAL_FILE);
    }

    public void saveLocal(T value, MinecraftServer server) throws IOException {
        save(value, server, JsonConfigSaveContext.Origin.LOCAL_FILE);
    }

    public String encodeScopeToString(T value, ConfigScope scope) {
        JsonObject scopeJson = adapter.encodeScope(adapter.sanitize(value), scope);
        return GSON.toJson(scopeJson);
    }

    /**
     * Compares the encoded JSON trees of the scope, so values that differ only outside the scope,
     * or in ways the encoder drops, count as equal.
     */
    public boolean scopeEquals(T left, T right, ConfigScope scope) {
        return adapter.encodeScope(adapter.sanitize(left), scope)
                .equals(adapter.encodeScope(adapter.sanitize(right), scope));
    }

    public T copyScope(T base, T source, ConfigScope scope) {
        return adapter.copyScope(base, source, scope);
    }

    /**
     * Blank, malformed or non-object input is treated as an empty object, so the merge receives no
     * keys instead of throwing.
     */
    public T mergeScope(T base, String rawJson, ConfigScope scope) {
        return adapter.mergeScope(base, parseLenientObject(rawJson), scope);
    }

    /**
     * Unlike mergeScope, blank or non-object input throws JsonParseException, and JSON syntax
     * errors propagate from the parser.
     */
    T mergeScopeOrThrow(T base, String rawJson, ConfigScope scope) {
        return adapter.mergeScope(base, parseRequiredObject(rawJson), scope);
    }

    public Path configPath() {
        return FabricConfigFiles.configPath(fileName);
    }

    /**
     * Same path as saveLocal except that the origin tells the listener the change came from a
     * remote server update.
     */
    void saveRemoteServerUpdate(T value, MinecraftServer server) throws IOException {
        save(value, server, JsonConfigSaveContext.Origin.REMOTE_SERVER_UPDATE);
    }

    /**
     * Must be called with fileWriteLock held; every failure path returns defaults instead of
     * throwing.
     */
    private T loadOrCreateLatestLocked() {
        T defaults = defaultValue();
        Path path = configPath();
        // A missing file is created with defaults; a write failure is only logged and the defaults
        // are still returned.
        if (!Files.exists(path)) {
            quietlySaveDefaults(path, defaults);
            return defaults;
        }

        final String rawJson;
        try {
            rawJson = Files.readString(path, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            logWarn("Could not read config file. Using defaults.", exception);
            // Defaults overwrite the file only after a backup succeeds, so an unreadable original
            // is never lost.
            if (backupConfig(path, "unreadable")) {
                quietlySaveDefaults(path, defaults);
            }
            return defaults;
        }

        final JsonObject storedJson;
        final T decoded;
        try {
            storedJson = parseStoredConfigObject(rawJson);
            // 0 is passed as the fallback, so a blank file, parsed as an empty object, fails the
            // schema check below and is backed up.
            int sourceSchemaVersion = JsonConfigUtil.integer(storedJson, "schema_version", 0);
            if (sourceSchemaVersion != adapter.schemaVersion()) {
                // Throwing here routes a schema mismatch through the same backup-and-defaults path
                // as a parse error, with backups labelled invalid.
                throw new JsonParseException(
                        "Unsupported schema_version="
                                + sourceSchemaVersion
                                + ", expected="
                                + adapter.schemaVersion()
                );
            }
            decoded = adapter.sanitize(adapter.decode(storedJson));
        } catch (RuntimeException exception) {
            logWarn("Could not parse config file. Using defaults.", exception);
            if (backupConfig(path, "invalid")) {
                quietlySaveDefaults(path, defaults);
            }
            return defaults;
        }

        // Comparing parsed trees rather than raw text means whitespace or key order alone never
        // triggers a rewrite, while values changed by sanitizing or fields added or dropped by the
        // encoder do.
        String normalized = toJsonString(decoded);
        if (!equivalentStoredConfig(normalized, storedJson)) {
            quietlyWrite(path, normalized);
        }
        return decoded;
    }

    private void quietlySaveDefaults(Path path, T defaults) {
        quietlyWrite(path, toJsonString(defaults));
    }

    private void save(T value, MinecraftServer server, JsonConfigSaveContext.Origin origin) throws IOException {
        final Path path = configPath();
        final T previousValue;
        final T sanitized;
        final boolean clientScopeChanged;
        final boolean serverScopeChanged;
        synchronized (fileWriteLock) {
            // Falls back to defaults when nothing is loaded yet, so the first save reports changes
            // relative to defaults.
            previousValue = currentLocalValue();
            sanitized = adapter.sanitize(value);
            String serialized = toJsonString(sanitized);
            clientScopeChanged = !scopeEquals(previousValue, sanitized, ConfigScope.CLIENT);
            serverScopeChanged = !scopeEquals(previousValue, sanitized, ConfigScope.SERVER);

            // Persist atomically first; a failed save must not leave an unwritten value
            // announced to the UI or synchronization layer.
            writeAtomically(path, serialized);
            // Published only after the write returns; if writeAtomically throws, localValue, the
            // broadcast and the listener are all skipped.
            localValue = sanitized;
        }

        // Broadcast and notification run outside the lock, so slow network or listener code never
        // blocks other saves.
        if (server != null && serverScopeChanged) {
            JsonConfigs.broadcastServerConfig(this, server);
        }
        // The listener is notified even when neither scope changed.
        notifySaved(new JsonConfigSaveContext<>(
                this,
                previousValue,
                sanitized,
                origin,
                server,
                clientScopeChanged,
                serverScopeChanged
        ));
    }

    private void notifySaved(JsonConfigSaveContext<T> context) {
        if (saveListener == null) {
            return;
        }
        try {
            saveListener.onConfigSaved(context);
        } catch (RuntimeException exception) {
            // Listener failures are logged and not rethrown, since the file and local value are
            // already committed; before initialize the shared JsonConfigs logger is used.
            Logger targetLogger = logger != null ? logger : JsonConfigs.LOGGER;
            targetLogger.warn("{} post-save hook failed.", modName, exception);
        }
    }

    /**
     * Write failures here are only logged, so loading never fails just because the file could not
     * be rewritten.
     */
    private void quietlyWrite(Path path, String contents) {
        try {
            writeAtomically(path, contents);
        } catch (IOException exception) {
            logWarn("Could not rewrite config file with the latest JSON shape.", exception);
        }
    }

    /**
     * Returns true when there is nothing to back up, and false when copying fails so callers keep
     * the original file.
     */
    private boolean backupConfig(Path path, String kind) {
        if (!Files.exists(path)) {
            return true;
        }

        Path backupPath = null;
        try {
            Path parent = path.getParent();
            // Use a uniquely named backup file next to the original config file.
            backupPath = Files.createTempFile(parent, path.getFileName() + "." + kind + "-", ".bak");
            Files.copy(path, backupPath, StandardCopyOption.REPLACE_EXISTING);
            logWarn(
                    "Backed up the "
                            + kind
                            + " config file before rewriting defaults: "
                            + backupPath.getFileName()
            );
            return true;
        } catch (IOException exception) {
            // Removes a half-written backup so a failed attempt leaves no stray file.
            if (backupPath != null) {
                try {
                    Files.deleteIfExists(backupPath);
                } catch (IOException cleanupException) {
                    exception.addSuppressed(cleanupException);
                }
            }
            logWarn("Could not back up the " + kind + " config file; keeping the original file.", exception);
            return false;
        }
    }

    private void logWarn(String message) {
        if (logger != null) {
            logger.warn("{} {}", modName, message);
        }
    }

    private void logWarn(String message, Exception exception) {
        if (logger != null) {
            logger.warn("{} {}", modName, message, exception);
        }
    }

    /**
     * Blank text becomes an empty object rather than an error; a non-object root throws, and
     * syntax errors propagate from the parser.
     */
    private static JsonObject parseStoredConfigObject(String rawJson) {
        if (rawJson == null || rawJson.isBlank()) {
            return new JsonObject();
        }
        JsonElement parsed = JsonParser.parseString(rawJson);
        if (!parsed.isJsonObject()) {
            throw new JsonParseException("Expected the root config JSON to be an object.");
        }
        return parsed.getAsJsonObject();
    }

    private static JsonObject parseRequiredObject(String rawJson) {
        if (rawJson == null || rawJson.isBlank()) {
            throw new JsonParseException("Expected a non-empty config JSON object.");
        }
        JsonElement parsed = JsonParser.parseString(rawJson);
        if (!parsed.isJsonObject()) {
            throw new JsonParseException("Expected the root config JSON to be an object.");
        }
        return parsed.getAsJsonObject();
    }

    /**
     * Swallows JsonParseException, which also covers Gson's syntax errors, so every bad input ends
     * as an empty object.
     */
    private static JsonObject parseLenientObject(String rawJson) {
        try {
            if (rawJson == null || rawJson.isBlank()) {
                return new JsonObject();
            }
            JsonElement parsed = JsonParser.parseString(rawJson);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException exception) {
            return new JsonObject();
        }
    }

    private static boolean equivalentStoredConfig(String normalized, JsonObject storedJson) {
        return parseStoredConfigObject(normalized).equals(storedJson);
    }

    /**
     * The temp file sits in the target directory so the final move stays on one filesystem and can
     * be atomic; readers see either the old file or the complete new one.
     */
    private static void writeAtomically(Path path, String contents) throws IOException {
        Path parent = path.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }

        String fileName = path.getFileName().toString();
        Path tempPath = Files.createTempFile(parent, "tmp-" + fileName + "-", ".tmp");
        boolean moved = false;
        try {
            ByteBuffer buffer = ByteBuffer.wrap(contents.getBytes(StandardCharsets.UTF_8));
            try (FileChannel channel = FileChannel.open(
                    tempPath,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE
            )) {
                // FileChannel.write may write only part of the buffer, so it loops until every
                // byte is written.
                while (buffer.hasRemaining()) {
                    channel.write(buffer);
                }
                // Flushes data and metadata to the device before the rename, so a crash cannot
                // leave the renamed file empty.
                channel.force(true);
            }

            moveReplacing(tempPath, path);
            // Persists the rename in the directory entry; moved is set only after this so the
            // finally block deletes the temp file when any earlier step failed.
            syncDirectory(parent);
            moved = true;
        } finally {
            if (!moved) {
                Files.deleteIfExists(tempPath);
            }
        }
    }

    /**
     * Best-effort: any failure is ignored because the file contents were already forced.
     */
    private static void syncDirectory(Path directory) {
        if (directory == null) {
            return;
        }

        try (FileChannel channel = FileChannel.open(directory, StandardOpenOption.READ)) {
            channel.force(true);
        } catch (IOException | SecurityException | UnsupportedOperationException ignored) {
            // Some platforms and filesystems do not permit syncing a directory handle.
        }
    }

    /**
     * Falls back to a plain replacing move when the filesystem rejects atomic moves, trading
     * atomicity for a successful save.
     */
    private static void moveReplacing(Path source, Path target) throws IOException {
        try {
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException exception) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * schema_version is written first so it leads the file, followed by the adapter's encoded
     * fields in their own order; the trailing separator follows the platform.
     */
    private String toJsonString(T value) {
        JsonObject encoded = adapter.encode(adapter.sanitize(value));
        JsonObject root = new JsonObject();
        root.addProperty("schema_version", adapter.schemaVersion());
        for (Map.Entry<String, JsonElement> entry : encoded.entrySet()) {
            root.add(entry.getKey(), entry.getValue());
        }
        return GSON.toJson(root) + System.lineSeparator();
    }

    /**
     * Null throws NullPointerException carrying the label; blank text throws
     * IllegalArgumentException.
     */
    private static String requireNonBlank(String value, String label) {
        String checked = Objects.requireNonNull(value, label);
        if (checked.isBlank()) {
            throw new IllegalArgumentException(label + " must not be blank.");
        }
        return checked;
    }

    /**
     * The fixed path part means only the namespace is checked; for example an ID with an uppercase
     * letter or a space fails to parse.
     */
    private static String requireValidModId(String value) {
        String checked = requireNonBlank(value, "Mod ID");
        // Reuse Minecraft's identifier parser to check that the mod ID is a valid resource namespace.
        if (Identifier.tryParse(checked + ":shared_config") == null) {
            throw new IllegalArgumentException("Mod ID must be a valid resource namespace.");
        }
        return checked;
    }

    @SuppressWarnings("unchecked")
    private ClientServerSettingsInheritanceAdapter<T> clientServerSettingsInheritanceAdapter() {
        // The unchecked cast holds because the adapter field is already typed
        // JsonConfigAdapter<T>.
        if (adapter instanceof ClientServerSettingsInheritanceAdapter<?> adapterWithInheritance) {
            return (ClientServerSettingsInheritanceAdapter<T>) adapterWithInheritance;
        }
        return null;
    }

    /**
     * UNRESOLVED at start and after clear; AVAILABLE after an accepted snapshot; UNAVAILABLE after
     * a rejected one; INCOMPATIBLE after a protocol or schema mismatch.
     */
    public enum RemoteServerConfigState {
        UNRESOLVED,
        AVAILABLE,
        UNAVAILABLE,
        INCOMPATIBLE
    }

    public record IncompatibleVersionDetails(
            String clientVersion,
            String serverVersion,
            int clientProtocolVersion,
            int serverProtocolVersion,
            int clientSchemaVersion,
            int serverSchemaVersion,
            String downloadUrl
    ) {
    }

    /**
     * Public copy of the snapshot without the config value, for code that only needs status and
     * version data.
     */
    public record RemoteServerConfigView(
            RemoteServerConfigState state,
            boolean available,
            boolean editable,
            int playerLimit,
            int protocolVersion,
            int schemaVersion,
            String version,
            String downloadUrl
    ) {
        /**
         * Uses the same placeholders as an unresolved snapshot: -1 for unknown numbers and empty
         * strings.
         */
        public static RemoteServerConfigView unresolvedView() {
            return new RemoteServerConfigView(RemoteServerConfigState.UNRESOLVED, false, false, -1, -1, -1, "", "");
        }

        public boolean unresolved() {
            return state == RemoteServerConfigState.UNRESOLVED;
        }

        public boolean incompatible() {
            return state == RemoteServerConfigState.INCOMPATIBLE;
        }
    }

    /**
     * value is non-null only in the AVAILABLE state; version and downloadUrl stay empty until
     * version details are accepted.
     */
    private record RemoteServerConfigSnapshot<T>(
            T value,
            boolean available,
            boolean editable,
            int playerLimit,
            int protocolVersion,
            int schemaVersion,
            String version,
            String downloadUrl,
            RemoteServerConfigState state
    ) {
        private static <T> RemoteServerConfigSnapshot<T> unresolved() {
            return new RemoteServerConfigSnapshot<>(
                    null,
                    false,
                    false,
                    -1,
                    -1,
                    -1,
                    "",
                    "",
                    RemoteServerConfigState.UNRESOLVED
            );
        }

        private static <T> RemoteServerConfigSnapshot<T> unavailable() {
            return new RemoteServerConfigSnapshot<>(
                    null,
                    false,
                    false,
                    -1,
                    -1,
                    -1,
                    "",
                    "",
                    RemoteServerConfigState.UNAVAILABLE
            );
        }

        private static <T> RemoteServerConfigSnapshot<T> incompatible(int protocolVersion, int schemaVersion) {
            return new RemoteServerConfigSnapshot<>(
                    null,
                    false,
                    false,
                    -1,
                    protocolVersion,
                    schemaVersion,
                    "",
                    "",
                    RemoteServerConfigState.INCOMPATIBLE
            );
        }

        private static <T> RemoteServerConfigSnapshot<T> available(
                T value,
                boolean editable,
                int playerLimit,
                int protocolVersion,
                int schemaVersion
        ) {
            return new RemoteServerConfigSnapshot<>(
                    value,
                    true,
                    editable,
                    playerLimit,
                    protocolVersion,
                    schemaVersion,
                    "",
                    "",
                    RemoteServerConfigState.AVAILABLE
            );
        }

        /**
         * Copies every other component unchanged, so only the version text and URL differ.
         */
        private RemoteServerConfigSnapshot<T> withVersionDetails(String version, String downloadUrl) {
            return new RemoteServerConfigSnapshot<>(
                    value,
                    available,
                    editable,
                    playerLimit,
                    protocolVersion,
                    schemaVersion,
                    version,
                    downloadUrl,
                    state
            );
        }
    }
}
