/*
 * Holds the named elliptic curves offered, secp256r1 followed by secp384r1.
 */
package net.ralmero;

import java.util.List;

import io.ktor.network.tls.extensions.NamedCurve;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public abstract class SupportedCurves {
    /**
     * Built once at class load, so every getter call returns this same list, and its order is the
     * order the curves are listed.
     */
    public static final List supportedNamedCurves = CollectionsKt.listOf(new NamedCurve[]{NamedCurve.secp256r1, NamedCurve.secp384r1});

    @NotNull
    public static final List<NamedCurve> getSupportedNamedCurves() {
        return supportedNamedCurves;
    }
}
