/*
 * Abstract migration base whose constructor takes the version first and passes the version and
 * storage on to Migration.
 */
package storage.migration;

import org.jetbrains.annotations.NotNull;

import persistence.StorageHolder;
import shared.DateProvider;

public abstract class MigrationBase extends Migration {
    public MigrationBase(int version, @NotNull StorageHolder database, @NotNull DateProvider dateProvider) {
        super(database, version);
    }
}
