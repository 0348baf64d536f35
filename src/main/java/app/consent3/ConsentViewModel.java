/*
 * Keeps the ready SDK result, a settings store, a settings id and a Logger3, and passes the
 * remaining collaborators straight into a ViewDataBuilder built in the constructor. getUIHolder
 * hands the caller's callback, wrapped in a ViewDataCallback tied to this view model, to that
 * builder. Language changes go through the static accessor, which calls changeLanguage on the SDK
 * result with success and failure callbacks that are also bound to this view model.
 */
package app.consent3;

import builder.ViewDataBuilder;
import consent.ccpa.CcpaConsentProvider;
import datasource.DataSource;
import dispatch.Dispatcher;
import loading.LoadingTracker;
import logging.Logger3;
import mediation.MediationRepository;
import consent.ui3.UiHolder;
import provider.ConsentProvider;
import app.settings2.SettingsRepository;
import settings.SettingsType;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

// Delegates view data building to ViewDataBuilder.

public final class ConsentViewModel {
    public final ReadyStatusResult sdk;
    public final SettingsType settingsStore;
    public final String settingsId;
    public final Logger3 repository;
    public final ViewDataBuilder viewDataBuilder;

    public ConsentViewModel(@NotNull ReadyStatusResult sdk, @NotNull SettingsType settingsStore,
                            @NotNull String settingsId, @NotNull Logger3 repository,
                            @NotNull SettingsRepository settingsRepository, @NotNull MediationRepository mediationRepository,
                            @NotNull CcpaConsentProvider ccpaProvider, @NotNull DataSource dataSource,
                            @NotNull ConsentProvider consentProvider, @NotNull LoadingTracker loadingTracker, @NotNull Dispatcher dispatcher) {
        this.sdk = sdk;
        this.settingsStore = settingsStore;
        this.settingsId = settingsId;
        this.repository = repository;
        // The settings store is both kept in a field and passed to the builder, so both share one
        // instance; the other repositories live only inside the builder.
        this.viewDataBuilder = new ViewDataBuilder(settingsRepository, dataSource, mediationRepository, consentProvider, ccpaProvider, loadingTracker, settingsStore, dispatcher);
    }

    public static final void _access$invokeChangeLanguage(ConsentViewModel viewModel, String language, Function1 onSuccess, Function1 onError) {
        // Both callback wrappers receive this view model together with the caller's function.
        viewModel.sdk.changeLanguage(language, new LanguageChangedCallback(viewModel, onSuccess), new LanguageChangeFailedCallback(viewModel, onError));
    }

    public final void getUIHolder(@NotNull Function1<? super UiHolder, Unit> callback) {
        ViewDataCallback viewDataCallback = new ViewDataCallback(this, callback);
        // The result reaches the caller through the ViewDataCallback wrapper, not as a return
        // value.
        this.viewDataBuilder.buildViewData(viewDataCallback);
    }
}
