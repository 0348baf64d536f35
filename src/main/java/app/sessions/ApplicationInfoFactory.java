/*
 * Factory that builds an ApplicationInfo. On each get it pulls a FirebaseApp from its provider and
 * passes it to SessionsModule.Companion.applicationInfo. The result then goes through
 * checkNotNullFromProvides before being returned.
 */
package app.sessions;

import com.google.firebase.FirebaseApp;

public final class ApplicationInfoFactory implements t9.b_2<ApplicationInfo> {
    public final t9.e_2<FirebaseApp> firebaseAppProvider;

    public ApplicationInfoFactory(t9.e_2<FirebaseApp> firebaseAppProvider) {
        this.firebaseAppProvider = firebaseAppProvider;
    }

    public static ApplicationInfo applicationInfo(FirebaseApp firebaseApp) {
        return t9.d_2.checkNotNullFromProvides(SessionsModule.Companion.applicationInfo(firebaseApp));
    }

    public static ApplicationInfoFactory create(t9.e_2<FirebaseApp> firebaseAppProvider) {
        return new ApplicationInfoFactory(firebaseAppProvider);
    }

    @Override
    public ApplicationInfo get() {
        return applicationInfo(this.firebaseAppProvider.get());
    }
}
