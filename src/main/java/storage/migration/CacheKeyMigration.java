/*
 * Migration from storage version 3 to 4 that deletes the "cache" key and does nothing else.
 */
package storage.migration;

import org.jetbrains.annotations.NotNull;

import persistence.StorageHolder;

public final class CacheKeyMigration extends Migration {
    public CacheKeyMigration(@NotNull StorageHolder database) {
        super(database, 4);
    }

    @Override // storage.migration.Migration
    public void migrate() {
        this.database.getUsercentricsKeyValueStorage().deleteKey("cache");
    }
}
