/*
 * Contract for cookie information: a synchronous lookup of optional display labels, and a
 * callback-based fetch of the cookie list for a language that reports either to a success callback
 * receiving the list or to an error callback.
 */
package cookies;

import app.consent.model.CookieInfo;
import app.consent.model.CookieInformationLabels;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CookieInfoProvider {
   @Nullable
   CookieInformationLabels cookieInformationLabels();

   void fetchCookieInfo(@NotNull String language, @NotNull Function1<? super List<CookieInfo>, Unit> onSuccess, @NotNull Function0<Unit> onError);
}
