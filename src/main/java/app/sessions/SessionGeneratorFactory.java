/*
 * Builds a SessionDataManager, not a SessionGenerator, from seven providers: settings, generator,
 * publisher, session details, a SessionData DataStore, config and a coroutine context. create only
 * stores the providers. Each get call pulls a value from every provider and passes them to
 * newInstance, which can also be called directly with ready values.
 */
package app.sessions;

import androidx.datastore.core.DataStore;

import kotlin.coroutines.CoroutineContext;

import settings.RemoteServiceApi;

public final class SessionGeneratorFactory implements t9.b_2<SessionDataManager> {
    public final t9.e_2<CoroutineContext> coroutineContextProvider;
    public final t9.e_2<SessionConfig> configProvider;
    public final t9.e_2<DataStore<SessionData>> dataStoreProvider;
    public final t9.e_2<ConfigLoader> firelogPublisherProvider;
    public final t9.e_2<SessionDetails> sessionDetailsProvider;
    public final t9.e_2<SessionGenerator> sessionGeneratorProvider;
    public final t9.e_2<RemoteServiceApi> sessionsSettingsProvider;

    /**
     * Fields are stored by name; the parameter order matches create and newInstance, with settings
     * first and the coroutine context last.
     */
    public SessionGeneratorFactory(t9.e_2<RemoteServiceApi> sessionsSettingsProvider, t9.e_2<SessionGenerator> sessionGeneratorProvider, t9.e_2<ConfigLoader> firelogPublisherProvider, t9.e_2<SessionDetails> sessionDetailsProvider, t9.e_2<DataStore<SessionData>> dataStoreProvider, t9.e_2<SessionConfig> configProvider, t9.e_2<CoroutineContext> coroutineContextProvider) {
        this.sessionsSettingsProvider = sessionsSettingsProvider;
        this.sessionGeneratorProvider = sessionGeneratorProvider;
        this.firelogPublisherProvider = firelogPublisherProvider;
        this.sessionDetailsProvider = sessionDetailsProvider;
        this.dataStoreProvider = dataStoreProvider;
        this.configProvider = configProvider;
        this.coroutineContextProvider = coroutineContextProvider;
    }

    public static SessionGeneratorFactory create(t9.e_2<RemoteServiceApi> sessionsSettingsProvider, t9.e_2<SessionGenerator> sessionGeneratorProvider, t9.e_2<ConfigLoader> firelogPublisherProvider, t9.e_2<SessionDetails> sessionDetailsProvider, t9.e_2<DataStore<SessionData>> dataStoreProvider, t9.e_2<SessionConfig> configProvider, t9.e_2<CoroutineContext> coroutineContextProvider) {
        return new SessionGeneratorFactory(sessionsSettingsProvider, sessionGeneratorProvider, firelogPublisherProvider, sessionDetailsProvider, dataStoreProvider, configProvider, coroutineContextProvider);
    }

    /**
     * Needs no factory instance: it takes concrete values and passes them unchanged, in the same
     * order, to the SessionDataManager constructor.
     */
    public static SessionDataManager newInstance(RemoteServiceApi sessionsSettings, SessionGenerator sessionGenerator, ConfigLoader firelogPublisher, SessionDetails sessionDetails, DataStore<SessionData> dataStore, SessionConfig config, CoroutineContext coroutineContext) {
        return new SessionDataManager(sessionsSettings, sessionGenerator, firelogPublisher, sessionDetails, dataStore, config, coroutineContext);
    }

    /**
     * Java evaluates the arguments left to right, so the providers are read in constructor order
     * and any side effect of a provider's get runs in that order. This class caches no value
     * between calls.
     */
    @Override
    public SessionDataManager get() {
        return newInstance(this.sessionsSettingsProvider.get(), this.sessionGeneratorProvider.get(), this.firelogPublisherProvider.get(), this.sessionDetailsProvider.get(), this.dataStoreProvider.get(), this.configProvider.get(), this.coroutineContextProvider.get());
    }
}
