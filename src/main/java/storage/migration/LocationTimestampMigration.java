/*
 * Migration from storage version 4 to 5 that deletes the "locationTimeStamp" key and changes
 * nothing else.
 */
package storage.migration;

import org.jetbrains.annotations.NotNull;

import persistence.StorageHolder;

public final class LocationTimestampMigration extends Migration {
    public LocationTimestampMigration(@NotNull StorageHolder database) {
        super(database, 5);
    }

    @Override // storage.migration.Migration
    public void migrate() {
        this.database.getUsercentricsKeyValueStorage().deleteKey("locationTimeStamp");
    }
}
