/*
 * Four-argument function: kind 0 calls createMfxBidRequest with a String, two Integers and a
 * Boolean, and any other kind builds SessionLevelData from four Longs unboxed in order. A null
 * there throws on unboxing.
 */
package com.renlarix.sdk;

import com.renlarix.sdk.mfx.MfxRequestAdKt;

import analytics2.SessionLevelData;

import kotlin.jvm.functions.Function4;

public final class MfxBidRequestFactory implements Function4 {

    public final int kind;

    public MfxBidRequestFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        switch (this.kind) {
            case 0: return MfxRequestAdKt.createMfxBidRequest((String) obj, (Integer) obj2, (Integer) obj3, (Boolean) obj4);
            default: return new SessionLevelData(((Long) obj).longValue(), ((Long) obj2).longValue(), ((Long) obj3).longValue(), ((Long) obj4).longValue());
        }
    }
}
