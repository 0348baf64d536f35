/*
 * Supplies a value on demand by handing each get call to
 * DataSourceBitmapLoader.createSuppliedValue.
 */
package io.bidmachine.media3.datasource;

import common.Supplier;

public final class DataSourceBitmapLoaderSupplier implements Supplier {
    @Override
    public final Object get() {
        return DataSourceBitmapLoader.createSuppliedValue();
    }
}
