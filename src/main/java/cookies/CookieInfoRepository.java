/*
 * Implements the cookie-information contract on top of a dispatcher, a vendor-list provider, a
 * cookie source and the settings repository. Labels are read synchronously from the TCF UI
 * settings. The cookie list is loaded by handing the dispatcher a loader bound to this repository
 * and the requested language. The dispatch result routes success and failure to handlers that wrap
 * the caller's two callbacks.
 */
package cookies;

import app.consent.model.CookieInfo;
import app.consent.model.CookieInformationLabels;

import app.cookies.CookieInfoSource;

import com.usercentrics.tcf.core.model.gvl.Declarations;
import com.usercentrics.tcf.core.model.gvl.VendorList;

import tcfui.LabelProvider;
import tcfui.TcfUiSettings;

import java.util.List;
import java.util.Map;

import vendorlist.VendorListProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import settings.SettingsRepository;

import dispatch.Dispatcher;

public final class CookieInfoRepository implements CookieInfoProvider {
   @NotNull
   public final Dispatcher dispatcher;
   @NotNull
   public final VendorListProvider vendorListProvider;
   @NotNull
   public final CookieInfoSource storage;
   @NotNull
   public final SettingsRepository settings;

   public CookieInfoRepository(@NotNull Dispatcher dispatcher, @NotNull VendorListProvider vendorListProvider, @NotNull CookieInfoSource storage, @NotNull SettingsRepository settings) {
      this.dispatcher = dispatcher;
      this.vendorListProvider = vendorListProvider;
      this.storage = storage;
      this.settings = settings;
   }

   // Prefers the purposes of the translated declarations over those of the vendor list
   public static final Map _access$getVendorListOrTranslatedDeclarationsPurposes(CookieInfoRepository repository) {
      VendorListProvider vendorListProvider = repository.vendorListProvider;
      VendorList vendorList = vendorListProvider.getVendorList();
      Declarations declarations = vendorListProvider.getDeclarations();
      if (declarations != null) {
         return declarations.getPurposes();
      }
      return vendorList.getPurposes();
   }

   @Override
   @Nullable
   public CookieInformationLabels cookieInformationLabels() {
      TcfUiSettings tcfui = this.settings.getSettings().getTcfui();
      // Each level may be missing: no TCF UI settings or no label provider yields null instead of
      // throwing.
      LabelProvider labels = tcfui != null ? tcfui.getLabels() : null;
      return labels != null ? labels.getCookieInformation() : null;
   }

   @Override
   public void fetchCookieInfo(@NotNull String language, @NotNull Function1<? super List<CookieInfo>, Unit> onSuccess, @NotNull Function0<Unit> onError) {
      CookieInfoLoader loader = new CookieInfoLoader(this, language);
      // Nothing is returned here; the outcome reaches the caller only through ListHandler, which
      // wraps onSuccess, or ErrorHandler, which wraps onError.
      this.dispatcher.dispatch(loader).onSuccess(new ListHandler(this, onSuccess)).onFailure(new ErrorHandler(this, onError));
   }
}
