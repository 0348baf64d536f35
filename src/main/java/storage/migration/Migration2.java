/*
 * Migration to version 2 whose migrate body is empty, so stored data is unchanged by this step.
 */
package storage.migration;

import org.jetbrains.annotations.NotNull;

import persistence.StorageHolder;

public final class Migration2 extends Migration {
    public Migration2(@NotNull StorageHolder database) {
        super(database, 2);
    }

    @Override // storage.migration.Migration
    public void migrate() {
    }
}
