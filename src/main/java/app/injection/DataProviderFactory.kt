/*
 * Returns a new DataProvider, built with no arguments, on every invoke.
 */
package app.injection

import data.DataProvider

class DataProviderFactory : () -> DataProvider {
    override fun invoke(): DataProvider = DataProvider()
}
