package app.dispatch2;

import com.ogury.ad.internal.a4_2;
import com.ogury.ad.internal.d4_2;
import com.ogury.ad.internal.i8_2;
import com.ogury.ad.internal.x5_2;

import in.mellavo.admon.AdmonMediation;
import in.mellavo.admon.AdmonMediationSettings;
import in.mellavo.admon.automation.AutomationData;
import in.mellavo.admon.feature.AndroidUIDIntegration;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.multiMediation.MultiMediationDecisionMaker;
import in.mellavo.admon.multiMediation.abInfra.AbInfra;
import in.mellavo.admon.multiMediation.adTypeModels.appOpenModel.AppOpenCachingV3;
import in.mellavo.admon.multiMediation.adTypeModels.interstitialModel.InterstitialCachingV3;
import in.mellavo.admon.multiMediation.adTypeModels.rewardedModel.RewardedCachingV3;
import in.mellavo.admon.util.tracking.TrackingManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.serialization.SerializationException;

import app.sessions.k0_2;
import app.sessions.u0_2;

import rn.o2;
import rn.z0_2;

import sn.a0;
import sn.t_2;
import sn.w_2;
import sn.z;

/**
 * A single Function0 whose result is picked by index. Each index is bound to one fixed call, so
 * renumbering cases changes what every existing instance returns.
 */
public final class ValueSupplier implements Function0 {
    public final int index;

    public ValueSupplier(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // Indices 0 to 28 are explicit. Any other value, including a negative one, falls through
        // to the default descriptor.
        switch (this.index) {
            case 0:
                return a4_2.c();
            case 1:
                return a4_2.a();
            case 2:
                return a4_2.b();
            case 3:
                return d4_2.b();
            case 4:
                return i8_2.a();
            case 5:
                return i8_2.b();
            case 6:
                return x5_2.a();
            case 7:
                return Unit.INSTANCE;
            case 8:
                return AdUnit.a();
            case 9:
                // This is boxed wall-clock time in milliseconds. It is read on every invoke, not
                // when the supplier is built.
                return Long.valueOf(System.currentTimeMillis());
            case 10:
                return AdmonMediation.d();
            case 11:
                return AdmonMediationSettings.a();
            case 12:
                return AutomationData.a();
            case 13:
                return AndroidUIDIntegration.b();
            case 14:
                return MultiMediationDecisionMaker.b();
            case 15:
                return AbInfra.b();
            case 16:
                return AbInfra.a();
            case 17:
                return AbInfra.d();
            case 18:
                return AbInfra.c();
            case 19:
                return AppOpenCachingV3.a();
            case 20:
                return InterstitialCachingV3.a();
            case 21:
                return RewardedCachingV3.a();
            case 22:
                return TrackingManager.d();
            case 23:
                // Index 23 never returns a value. Invoking it always throws
                // SerializationException.
                throw new SerializationException("It is not possible to retrieve an array serializer using KClass alone, use KType instead or ArraySerializer factory");
            case 24:
                u0_2.a_2 companion = u0_2.Companion;
                return new z0_2(o2.a, k0_2.a);
            case 25:
                return a0.a.getDescriptor();
            case 26:
                return w_2.a.getDescriptor();
            case 27:
                return t_2.a.getDescriptor();
            case 28:
                return z.a.getDescriptor();
            default:
                return sn.f_2.a.getDescriptor();
        }
    }
}
