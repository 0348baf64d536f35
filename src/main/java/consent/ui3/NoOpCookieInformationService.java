/*
 * Stands in where cookie information isn't available: it has no labels, and every fetch fails at
 * once.
 */
package consent.ui3;

import app.consent.model.CookieInformationLabels;
import app.consent.model.CookieInfo;

import cookies.CookieInfoProvider;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NoOpCookieInformationService implements CookieInfoProvider {

    @Override
    @Nullable
    public CookieInformationLabels cookieInformationLabels() {
      return null;
    }

    @Override
    public void fetchCookieInfo(
      @NotNull String locale,
      @NotNull Function1<? super List<CookieInfo>, Unit> onSuccess,
      @NotNull Function0<Unit> onFailure) {
      // onSuccess is never called and the locale is ignored, so callers only ever take their
      // failure path.
      onFailure.invoke();
    }
}
