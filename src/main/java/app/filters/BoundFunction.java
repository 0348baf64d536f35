/*
 * Adapts many small one-argument callbacks into a single Function. The constructor stores a mode
 * number and one captured object, and apply switches on the mode to decide which types the
 * captured object and the argument are cast to, and what is built from them. Several modes share
 * one shape: they resolve a per-scope configuration through a lookup on the captured object, fall
 * back to a default when it yields null, and construct a scoped instance. A mode paired with the
 * wrong captured type fails with ClassCastException at the first apply, not at construction.
 */
package app.filters;

import attributes.TypedKey;

import com.applovin.impl.us;

import componentconfig.ComponentConfig;

import connectors.ConnectorFactory;
import connectors.TaskManager;

import crashdata.KeyedEntries;

import functions.Invoker;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Logger;

import pipeline.StageBinding;

import prefixing.PrefixedKeyFactory;

import readers.ReaderRegistration;

import remote.AlternateServiceApi;
import remote.RemoteServiceApi;
import remote.ServiceState;
import remote.Session2;

import scope.ScopeInfo;

import scoped.AlternateComponent;
import scoped.ScopedComponent;
import scoped.ScopedProvider;
import scoped.SharedState;

import selectors.Selector;
import selectors.SelectorSettings;

import sessionconfig.ScopedSessionConfig;

import sessions.ScopedInstance;
import sessions.SessionTokenLambda;

import tracing.config.TracerConfig;

import velvinix.RemoteImageCache;

/** Function bound to a captured object, whose behaviour is selected by the mode given at construction. */
public final class BoundFunction implements Function {
    /**
     * Chooses the branch in apply; any value outside 0 to 7 runs the default branch, which expects
     * a ScopedProvider.
     */
    public final int mode;
    /**
     * Context for the chosen branch, whose required type depends on mode, e.g. a List of stages
     * for mode 2.
     */
    public final Object captured;

    /**
     * Takes the captured object first and the mode second, the reverse of the field order.
     */
    public BoundFunction(Object obj, int i) {
        this.mode = i;
        this.captured = obj;
    }

    @Override
    public final Object apply(Object obj) {
        Charset charset;
        switch (this.mode) {
            case 0:
                KeyedEntries.Report.Event event = (KeyedEntries.Report.Event) this.captured;
                KeyedEntries.ProfilingManagerInfo profilingInfo = (KeyedEntries.ProfilingManagerInfo) obj;
                charset = FileNameConstants.CHARSET;
                // Rebuilds the event through three nested builders (execution, then app, then
                // event) so that only the profiling info deep inside is replaced.
                return event.toBuilder().setApp(event.getApp().toBuilder().setExecution(event.getApp().getExecution().toBuilder().setProfilingManagerInfo(profilingInfo).build()).build()).build();
            case 1:
                return RemoteImageCache.reportFailure((RemoteImageCache.ImageCallback) this.captured, (Throwable) obj);
            case 2:
                List stages = (List) this.captured;
                Map.Entry entry = (Map.Entry) obj;
                ReaderRegistration registration = null;
                // A null key yields a null registration after calling us.k(); otherwise the key is
                // the Selector, the value its settings, and the captured stages complete the
                // binding.
                if (entry.getKey() != null) {
                    registration = ReaderRegistration.create(null, StageBinding.create((Selector) entry.getKey(), (SelectorSettings) entry.getValue(), stages));
                } else {
                    us.k();
                }
                return registration;
            case 3:
                SessionTokenLambda sessionTokenLambda = (SessionTokenLambda) this.captured;
                ScopeInfo scope = (ScopeInfo) obj;
                ScopedSessionConfig sessionConfig = (ScopedSessionConfig) sessionTokenLambda.configLookup.apply(scope);
                // A lookup with no entry for this scope returns null, which falls back to the
                // default session config instead of passing null into ScopedInstance.
                if (sessionConfig == null) {
                    sessionConfig = ScopedSessionConfig.defaultConfig();
                }
                return new ScopedInstance(sessionTokenLambda.source, scope, sessionTokenLambda.context, sessionConfig);
            case 4:
                return ((Invoker) this.captured).invoke(obj);
            case 5:
                TaskManager taskManager = (TaskManager) this.captured;
                // Static read is kept so the owning class gets initialized.
                Logger logger = ConnectorFactory.logger;
                // Returns the captured manager and ignores the argument.
                return taskManager;
            case 6:
                Session2 session2 = (Session2) this.captured;
                ScopeInfo scope2 = (ScopeInfo) obj;
                ServiceState serviceState = session2.state;
                TracerConfig tracerConfig = (TracerConfig) session2.configLookup.apply(scope2);
                if (tracerConfig == null) {
                    tracerConfig = TracerConfig.defaultConfig();
                }
                // The static flag is read on every call, so changing it affects only instances
                // created afterwards.
                return RemoteServiceApi.useAlternate ? new AlternateServiceApi(serviceState, scope2, tracerConfig) : new RemoteServiceApi(serviceState, scope2, tracerConfig);
            case 7:
                PrefixedKeyFactory prefixedKeyFactory = (PrefixedKeyFactory) this.captured;
                String str = (String) obj;
                // The name passed to the key factory is computed from a new StringBuilder, the
                // captured prefix, a dot and the argument string.
                String qualifiedName = androidx.core.provider.b_2.r(new StringBuilder(), prefixedKeyFactory.prefix, ".", str);
                return (TypedKey) prefixedKeyFactory.keyFactory.apply(qualifiedName);
            default:
                ScopedProvider scopedProvider = (ScopedProvider) this.captured;
                ScopeInfo scope3 = (ScopeInfo) obj;
                SharedState sharedState = scopedProvider.sharedState;
                ComponentConfig componentConfig = (ComponentConfig) scopedProvider.configLookup.apply(scope3);
                if (componentConfig == null) {
                    componentConfig = ComponentConfig.defaultConfig();
                }
                // Same config fallback as mode 6, but the result is a ScopedComponent or its
                // alternate, depending on that class's static flag.
                return ScopedComponent.useAlternate ? new AlternateComponent(sharedState, scope3, componentConfig) : new ScopedComponent(sharedState, scope3, componentConfig);
        }
    }
}
