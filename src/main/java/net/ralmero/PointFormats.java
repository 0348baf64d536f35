/*
 * Holds the list of EC point formats offered. It contains every PointFormat constant in
 * declaration order.
 */
package net.ralmero;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public abstract class PointFormats {
    /**
     * Built once at class load, so every call to getSupportedPointFormats returns this same list
     * instance.
     */
    public static final List supportedPointFormats = CollectionsKt.listOf((Object[]) new PointFormat[]{PointFormat.UNCOMPRESSED, PointFormat.ANSIX962_COMPRESSED_PRIME, PointFormat.ANSIX962_COMPRESSED_CHAR2});

    @NotNull
    public static final List<PointFormat> getSupportedPointFormats() {
        return supportedPointFormats;
    }
}
