/*
 * A single shared holder keeps one updated-consent event and one mediation event in static fields,
 * so every caller and both instance getters see the same two objects. Each on… method wraps the
 * caller's callback in a new ConsentEventSubscriber, subscribes it to its own event and hands the
 * subscriber back. tearDown calls tearDown on both events.
 */
package app.consent3;

import com.usercentrics.sdk.UpdatedConsentPayload;
import com.usercentrics.sdk.mediation.data.MediationResultPayload;

import events.MediationConsentEvent;
import events.UpdatedConsentEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

// Holds the consent update and mediation events, subscribes callbacks to them and tears them down.

public final class ConsentEvents {
    public static final ConsentEvents instance = new ConsentEvents();
    public static final UpdatedConsentEvent updatedConsentEvent = new UpdatedConsentEvent();
    public static final MediationConsentEvent mediationConsentEvent = new MediationConsentEvent();

    @NotNull
    public final ConsentEventSubscriber onConsentUpdated(@NotNull Function1<? super UpdatedConsentPayload, Unit> function) {
        // The raw Function1 cast drops the payload type so one subscriber class serves both
        // events; the callback must still accept UpdatedConsentPayload.
        ConsentEventSubscriber subscriber = new ConsentEventSubscriber((Function1) function);
        updatedConsentEvent.subscribe(subscriber);
        return subscriber;
    }

    @NotNull
    public final ConsentEventSubscriber onConsentMediation(@NotNull Function1<? super MediationResultPayload,
            Unit> function) {
        ConsentEventSubscriber subscriber = new ConsentEventSubscriber((Function1) function);
        mediationConsentEvent.subscribe(subscriber);
        return subscriber;
    }

    /**
     * Tears down the updated-consent event first, then the mediation event; both are static, so
     * this reaches every subscriber registered through this holder.
     */
    public final void tearDown$usercentrics_release() {
        updatedConsentEvent.tearDown();
        mediationConsentEvent.tearDown();
    }

    @NotNull
    public final UpdatedConsentEvent getUpdatedConsentEvent$usercentrics_release() {
        return updatedConsentEvent;
    }

    @NotNull
    public final MediationConsentEvent getMediationConsentEvent$usercentrics_release() {
        return mediationConsentEvent;
    }
}
