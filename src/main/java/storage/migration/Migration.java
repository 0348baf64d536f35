/*
 * Base for a single storage migration step. A subclass fixes its target version and implements
 * migrate, and the source version is always one lower, so version 5 migrates from 4.
 */
package storage.migration;

import org.jetbrains.annotations.NotNull;

import persistence.StorageHolder;

public abstract class Migration {
    public final StorageHolder database;
    public final int version;

    public Migration(@NotNull StorageHolder database, int version) {
        this.database = database;
        this.version = version;
    }

    public abstract void migrate();

    public final int getFromVersion() {
        return this.version - 1;
    }

    public final int getToVersion() {
        return this.version;
    }
}
