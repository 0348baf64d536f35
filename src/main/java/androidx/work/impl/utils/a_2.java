/*
 * Runs one of ten fixed tasks on the held object, chosen by the kind given at construction. Kind 0
 * takes the next value of the next_alarm_manager_id counter from the IdGenerator's WorkDatabase.
 * Kind 1 invokes an SdkCore action on its target with true. Kinds 2 to 8 pass the held object to a
 * static method of a library class, and any kind above 8 goes to EmbraceAnrService. The held
 * object must have the type its kind casts to, or call throws ClassCastException.
 */
package androidx.work.impl.utils;

import androidx.work.impl.WorkDatabase;

import c8.ServiceLocator;
import c8.SdkCore;

import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.installations.FirebaseInstallations;
import com.vungle.ads.internal.VungleInternal;
import com.vungle.ads.internal.session.UnclosedAdDetector;

import io.bidmachine.media3.datasource.DataSourceBitmapLoader;
import io.embrace.android.embracesdk.internal.anr.EmbraceAnrService;
import io.embrace.android.embracesdk.internal.crash.LastRunCrashVerifier;

import java.util.concurrent.Callable;

import kotlin.Lazy;

public final class a_2 implements Callable {
    /**
     * Task selector; 9 and every larger value take the default branch.
     */
    public final int a;
    public final Object b;

    public a_2(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.a) {
            case 0:
                IdGenerator idGenerator = (IdGenerator) this.b;
                WorkDatabase workDatabase = idGenerator.a;
                // Boxed because call returns Object.
                return Integer.valueOf(IdGeneratorKt._access$nextId(workDatabase, "next_alarm_manager_id"));
            case 1:
                ServiceLocator serviceLocator = (ServiceLocator) this.b;
                SdkCore sdkCore = serviceLocator.sdkCore;
                return sdkCore.action.invoke(sdkCore.target, true);
            case 2:
                return FacebookSdk.d((FacebookSdk.InitializeCallback) this.b);
            case 3:
                return CrashlyticsCore.b((CrashlyticsCore) this.b);
            case 4:
                return VungleInternal.b((Lazy) this.b);
            case 5:
                return UnclosedAdDetector.a((UnclosedAdDetector) this.b);
            case 6:
                return FirebaseInstallations.a((FirebaseInstallations) this.b);
            case 7:
                return LastRunCrashVerifier.a((LastRunCrashVerifier) this.b);
            case 8:
                return DataSourceBitmapLoader.c((byte[]) this.b);
            default:
                return EmbraceAnrService.d((EmbraceAnrService) this.b);
        }
    }
}
