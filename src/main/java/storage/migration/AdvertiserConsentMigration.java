/*
 * Migration to storage version 7 that leaves the IABTCF_EnableAdvertiserConsentMode entry in the
 * default key-value store set to 1.
 */
package storage.migration;

import org.jetbrains.annotations.NotNull;

import persistence.StorageHolder;

public final class AdvertiserConsentMigration extends Migration {

    public AdvertiserConsentMigration(@NotNull StorageHolder database) {
        super(database, 7);
    }

    @Override
    public void migrate() {
        // The key is deleted before the put, so only the fresh value remains.
        this.database.getDefaultKeyValueStorage().deleteKey("IABTCF_EnableAdvertiserConsentMode");
        this.database.getDefaultKeyValueStorage().put("IABTCF_EnableAdvertiserConsentMode", 1);
    }
}
