/*
 * Single-argument callback that routes to one of four AdController static handlers by kind: 0
 * onLoadError, 1 onMarkupLoaded, 2 onShowError, any other value onMarkupParsed. The argument must
 * be a BaseError for kinds 0 and 2 and a ParsedAdMarkupResponse otherwise, or the cast throws.
 */
package com.renlarix.sdk;

import com.renlarix.sdk.exception.BaseError;
import com.renlarix.sdk.internal.repository.ParsedAdMarkupResponse;

import kotlin.jvm.functions.Function1;

public final class AdControllerInvoker implements Function1 {

    public final int kind;
    public final AdController controller;

    public AdControllerInvoker(AdController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: return AdController.onLoadError(this.controller, (BaseError) obj);
            case 1: return AdController.onMarkupLoaded(this.controller, (ParsedAdMarkupResponse) obj);
            case 2: return AdController.onShowError(this.controller, (BaseError) obj);
            default: return AdController.onMarkupParsed(this.controller, (ParsedAdMarkupResponse) obj);
        }
    }
}
