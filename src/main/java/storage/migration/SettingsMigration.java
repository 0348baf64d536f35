/*
 * Migration to storage version 8 that reorganises cached files in the file storage, using the
 * language found in a stored settings JSON. It reads the first key-value entry whose key starts
 * with "settings-", decodes it as a JSON object and takes its "language" string. Inside the first
 * top-level folder, each sub-folder named in syncFolders has its first entry copied into a new
 * folder derived from the language. Every other sub-folder has its first entry re-stamped in
 * place, and both helpers put a time 1800 seconds ahead into the new name. Any exception wipes the
 * whole file storage.
 */
package storage.migration;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import jsoncodec.JsonCodec;
import jsoncodec.SerializerLookup;

import org.jetbrains.annotations.NotNull;

import sn.l_2;

import app.compose.ComposeHelpers;
import dates.CmpDate;
import app.filestorage.Storage;
import persistence.StorageHolder;
import shared.DateProvider;
import shared.JsonConfig;

public final class SettingsMigration extends Migration {
    public final Storage storage;
    /**
     * Sub-folder names whose content moves into a per-language folder instead of being re-stamped;
     * they are matched exactly against entry names.
     */
    public final List<String> syncFolders;

    public SettingsMigration(@NotNull StorageHolder database, @NotNull DateProvider dateProvider, @NotNull Storage storage) {
        super(database, 8);
        this.storage = storage;
        this.syncFolders = CollectionsKt.listOf("settings", "aggregator", "translations", "tcf-declarations");
    }

    /** Copies the first entry of the folder to a name carrying an expiry timestamp and removes the original. */
    public final void archiveFirstEntry(String folderName) {
        Storage storage = this.storage;
        // Only the first listed entry is handled, and a null listing or an empty folder leaves
        // storage untouched.
        List<String> ls = storage.ls(folderName);
        if (ls != null) {
            String firstOrNull = CollectionsKt.firstOrNull(ls);
            if (firstOrNull != null) {
                String firstEntryPath = androidx.compose.runtime.snapshots.a_2.p(folderName, "/", firstOrNull);
                // The stamp is 1800 seconds, that is 30 minutes, past a newly created CmpDate.
                CmpDate addSeconds = new CmpDate().addSeconds(1800);
                // The target name is built from the folder, the entry name and that timestamp
                // combined with "@#$".
                String targetPath = androidx.versionedparcelable.a_2.l(folderName, "/", firstOrNull, ComposeHelpers.concatLong(addSeconds.timestamp(), "@#$"));
                // The copy runs before the removal, so if copying throws, the original entry is
                // still there.
                storage.copy(firstEntryPath, targetPath);
                storage.rm(firstEntryPath);
            }
        }
    }

    /** Moves the first entry of the folder into a language-specific folder and removes the old folder. */
    public final void moveFirstEntry(String folderName, String newFolderName) {
        Storage storage = this.storage;
        List<String> ls = storage.ls(folderName);
        if (ls != null) {
            String firstOrNull = CollectionsKt.firstOrNull(ls);
            if (firstOrNull != null) {
                // The new folder name is built from folderName, "-" and the language passed in.
                String languageFolder = androidx.compose.runtime.snapshots.a_2.p(folderName, "-", newFolderName);
                String firstEntryPath = androidx.compose.runtime.snapshots.a_2.p(folderName, "/", firstOrNull);
                CmpDate addSeconds = new CmpDate().addSeconds(1800);
                String targetPath = androidx.versionedparcelable.a_2.l(languageFolder, "/", firstOrNull, ComposeHelpers.concatLong(addSeconds.timestamp(), "@#$"));
                // Created before the copy so the target path has an existing parent folder.
                storage.mkdir(languageFolder);
                storage.copy(firstEntryPath, targetPath);
                // The whole old folder is removed, not just the copied entry, so any other entries
                // in it are discarded.
                storage.rmdir(folderName);
            }
        }
    }

    @Override
    public void migrate() {
        Storage storage = this.storage;
        try {
            // Only the first matching entry is used. With several "settings-" keys, which one is
            // used depends on the map's iteration order.
            Map settingsEntries = this.database.getUsercentricsKeyValueStorage().getStringWithKeyStartingWith("settings-");
            if (!settingsEntries.isEmpty()) {
                String settingsJson = (String) ((Map.Entry) CollectionsKt.first((Iterable) settingsEntries.entrySet())).getValue();
                // A blank settings value ends the migration without touching any files.
                if (!StringsKt.isBlank(settingsJson)) {
                    JsonCodec jsonCodec = JsonConfig.json;
                    // Decodes the value as a generic JsonObject, so no settings schema is needed;
                    // malformed JSON throws and falls to the catch below.
                    KSerializer serializer = SerializerLookup.serializer(jsonCodec.getSerializersModule(), Reflection.typeOf(JsonObject.class));
                    Map map = (JsonObject) jsonCodec.decodeFromString(serializer, settingsJson);
                    JsonElement jsonElement = (JsonElement) map.get("language");
                    JsonPrimitive jsonPrimitive;
                    String language;
                    // The language is the primitive's content when the key is present, and null
                    // otherwise.
                    if (jsonElement != null && (jsonPrimitive = l_2.getJsonPrimitive(jsonElement)) != null) {
                        language = jsonPrimitive.getContent();
                    } else {
                        language = null;
                    }
                    // Without a non-blank language, nothing in file storage is moved.
                    if (language != null && !StringsKt.isBlank(language)) {
                        // Lists the storage root, and only its first folder is processed; a null
                        // or empty root ends the migration.
                        List<String> folders = storage.ls("");
                        if (folders != null && !folders.isEmpty()) {
                            String rootFolder = CollectionsKt.first(folders);
                            List<String> entries = storage.ls(rootFolder);
                            if (entries != null && !entries.isEmpty()) {
                                // For example, with language "en", a "settings" sub-folder goes
                                // through moveFirstEntry with "en", while an unlisted name such as
                                // "consents" is re-stamped in place.
                                for (String entryName : entries) {
                                    if (this.syncFolders.contains(entryName)) {
                                        this.moveFirstEntry(rootFolder + "/" + entryName, language);
                                        continue;
                                    }
                                    this.archiveFirstEntry(rootFolder + "/" + entryName);
                                }
                            }
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            storage.rmAll();
            return;
        }
    }
}
