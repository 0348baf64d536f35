/*
 * Builds the ConsentStorage as a DualPreferenceStorage over the container's default and custom
 * key-value storage, wrapped in a MigratingStorage that has eight migrations registered in a fixed
 * order. Every migration is built over the same rootStorage object rather than the wrapper.
 * Migrations that handle JSON receive the container's JSON parser.
 */
package app.injection

import storage.ConsentStorage
import storage.DualPreferenceStorage
import storage.MigratingStorage
import storage.migration.AdvertiserConsentMigration
import storage.migration.CacheKeyMigration
import migration.ConsentMigration
import storage.migration.LocationTimestampMigration
import migration.Migration1
import storage.migration.Migration2
import storage.migration.SettingsMigration
import migration.TvosMigration
import app.consent3.PlatformUtils

class StorageInstanceFactory(
    private val container: ServiceContainer
) : () -> ConsentStorage {
    
    override fun invoke(): ConsentStorage {
        // The custom storage is passed as primaryPreferences and the default storage as
        // fallbackPreferences.
        val rootStorage = DualPreferenceStorage(
            fallbackPreferences = container.defaultKeyValueStorage.value,
            primaryPreferences = container.customKeyValueStorage.value
        )
        
        // Migrations are added to the builder in the order written. TvosMigration receives the
        // result of PlatformUtils.isTVOS() at the time this method runs. SettingsMigration also
        // receives the container's file storage value.
        return MigratingStorage.Builder(
            storage = rootStorage,
            logger = container.logger,
            jsonParser = container.jsonParserInstance
        )
            .addMigration(Migration1(rootStorage, container.jsonParserInstance))
            .addMigration(Migration2(rootStorage))
            .addMigration(TvosMigration(rootStorage, container.jsonParserInstance, PlatformUtils.isTVOS()))
            .addMigration(CacheKeyMigration(rootStorage))
            .addMigration(LocationTimestampMigration(rootStorage))
            .addMigration(ConsentMigration(rootStorage, container.jsonParserInstance))
            .addMigration(AdvertiserConsentMigration(rootStorage))
            .addMigration(SettingsMigration(rootStorage, container.jsonParserInstance, container.fileStorage.value))
            .build()
    }
}
