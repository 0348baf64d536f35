/*
 * Carries out browser and native actions against a stored Context: it opens the in-SDK browser
 * activity or a Custom Tab, shares links, opens external links, adds calendar events, downloads
 * pictures and shows toasts. Each of these actions does nothing while context is null. Outcomes
 * are reported to an optional TimerHandle through onPresented, onCompleted and onClosed. When
 * overlayAllowed is set, overlayShown stops a second browser from opening until onOverlayDismissed
 * clears it. showDraraTixBrowser takes its view model from the SDK-wide placement manager and
 * links it back to this controller through a NavigationController.
 */
package app.browser;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import app.bridge.JsBridge;
import app.calendar.CalendarEventParser;
import app.core.AdViewUtils;
import app.core.PictureDownloadTask;
import app.core.SdkOptions;
import app.core2.SdkController;
import app.core2.SdkHolder;
import app.lifecycle.LifecycleDelegate;
import presentation.ViewModelBinding;
import presentation.ViewModelFactory;
import presentation.ViewModelRegistry;
import presentation.ViewModelRegistryImpl;

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.safedk.android.utils.Logger;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import zm.BuildersKt;
import zm.CoroutineScope;
import zm.Dispatchers;

public final class BrowserController implements CalendarEventHandler {

    /**
     * Only when this is true does overlayShown block showDraraTixBrowser and showPlatformBrowser;
     * it is fixed at construction.
     */
    public final boolean overlayAllowed;
    /**
     * Set after a browser launch succeeds and cleared by onOverlayDismissed; it is tracked even
     * when overlayAllowed is false, but then it has no effect.
     */
    public boolean overlayShown;
    public final CalendarEventParser calendarEventParser;
    /**
     * Optional listener for launch outcomes; every use is null-checked, so leaving it unset only
     * silences the callbacks.
     */
    public TimerHandle timerHandle;
    /**
     * Mutable, so the owner can swap or clear it; a null context turns the launch, share,
     * calendar, download and toast actions into no-ops.
     */
    public Context context;

    // Bits of defaultsMask select the default for context (1), calendarEventParser (2) and overlayAllowed (4).
    public BrowserController(@Nullable Context context, boolean overlayAllowed, int defaultsMask) {
        // For example, defaultsMask 6 keeps the given context, creates a fresh CalendarEventParser
        // and forces overlayAllowed to false; with bit 2 clear, the parser is null.
        this((defaultsMask & 1) != 0 ? null : context, (defaultsMask & 2) != 0 ? new CalendarEventParser() : null, (defaultsMask & 4) != 0 ? false : overlayAllowed);
    }

    public BrowserController(@Nullable Context context, @NotNull CalendarEventParser calendarEventParser, boolean overlayAllowed) {
        this.calendarEventParser = calendarEventParser;
        this.overlayAllowed = overlayAllowed;
        this.context = context;
    }

    @Override
    public void createCalendarEvent(@NotNull String eventLink) {
        if (context != null) {
            // The timer hears of the event only when insertEvent reports success.
            boolean successfullyCreatedEvent = calendarEventParser.insertEvent(context, eventLink);
            if (successfullyCreatedEvent && timerHandle != null) {
                timerHandle.onCompleted();
            }
        }
    }

    @Override
    public Object downloadPicture(String pictureUrl, Continuation continuation) {
        // Without a context nothing is downloaded, and the call completes at once with Unit.
        if(context == null) return Unit.INSTANCE;

        SdkController sdkController = SdkHolder.INSTANCE.sdkController;
        // Options come from the SDK-wide controller; if the controller or its options are missing,
        // the download is skipped.
        SdkOptions options = sdkController == null ? null : sdkController.delegate.getOptions();
        if (options != null) {
            PictureDownloadTask pictureDownloadTask = new PictureDownloadTask(context, options, pictureUrl, null);

            // The task runs on the IO dispatcher through withContext. If that suspends, the marker
            // is returned so the caller's coroutine resumes later; otherwise the task's own result
            // is discarded in favour of Unit.
            Object result = BuildersKt.withContext(Dispatchers.getIO(), pictureDownloadTask, continuation);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onOverlayDismissed() {
        // Clearing the flag lets the next showDraraTixBrowser or showPlatformBrowser call proceed
        // when overlays are allowed.
        overlayShown = false;
    }

    @Override
    public void draraTixBrowserClosed() {
        // Only the timer is told; overlayShown is left as it is, so a later launch still waits for
        // onOverlayDismissed.
        if (timerHandle != null) {
            timerHandle.onClosed();
        }
    }

    @Override
    public void openOutsideApplication(@NotNull String url) {
        if (context != null) {
            // openIntentUri decides success; a failed open leaves the timer untouched.
            boolean success = AdViewUtils.openIntentUri(context, url);
            if (success && timerHandle != null) {
                timerHandle.onCompleted();
            }
        }
    }

    @Override
    public void openShareSheet(@NotNull String url) {
        if (context != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            sendIntent.setType("text/plain");

            // A null title lets the system use its default chooser title.
            Intent shareIntent = Intent.createChooser(sendIntent, null);
            Context context = this.context;
            // A context that is not an Activity has no task of its own, so the chooser needs NEW_TASK.
            if (!(context instanceof Activity)) {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            safeStartActivity(context, shareIntent);
            // Completion is reported as soon as the chooser is started, whatever the user then
            // picks.
            if (timerHandle != null) {
                timerHandle.onCompleted();
            }
        }
    }

    @Override
    public void showDraraTixBrowser(String viewModelId) {
        if (context != null) {
            SdkController sdkController = SdkHolder.INSTANCE.sdkController;
            ViewModelRegistry placementManager = sdkController == null ? null : sdkController.delegate.getPlacementManager();
            // Without the SDK-wide placement manager there is no registry to draw a view model
            // from, so nothing is shown.
            if (placementManager == null) return;

            // The guard applies only when overlays are allowed; otherwise a second browser may
            // open over the first.
            if (overlayAllowed && overlayShown) {
                DraraTixLog.d("DraraTix Overlay already presented.");
                return;
            }
            // Reuse a pending view model for this id, otherwise create and register a new one.
            ViewModelRegistryImpl registry = (ViewModelRegistryImpl) placementManager;
            // The cast requires the placement manager to be a ViewModelRegistryImpl, whose
            // viewModels map is keyed by view model id.
            LinkedHashMap viewModels = registry.viewModels;
            BrowserPresenter viewModelHolder = (BrowserPresenter) viewModels.get(viewModelId);
            if (viewModelHolder != null) {
                // The entry is removed, so each pending view model serves one launch; a second
                // call with the same id builds a new one.
                viewModels.remove(viewModelId);
            } else {
                JsBridge jsBridge = registry.jsBridge;
                CoroutineScope scope = registry.scope;
                ViewModelBinding binding = ViewModelFactory.create(jsBridge, viewModelId);
                // The new presenter has no view yet, so its initViews does nothing; its events go
                // through a BrowserEventBridge over the same binding.
                viewModelHolder = new BrowserPresenter(null, viewModelId, jsBridge, scope, binding, new LifecycleDelegate(binding, scope), new BrowserEventBridge(binding));
                viewModels.put(viewModelId, viewModelHolder);
            }
            BrowserEvents browserEvents = viewModelHolder.events;
            String id = browserEvents.getViewModelId();
            // The presenter gets this controller's context and a NavigationController pointing
            // back here, which the launch step below uses to reach the timer.
            viewModelHolder.context = context;
            viewModelHolder.navigationController = new NavigationController(this);

            // onBrowserReady is published before the activity starts.
            browserEvents.onBrowserReady();

            Intent intent = new Intent(context, DraraTixBrowserActivity.class);
            // The activity receives the view model id under the baseAdId extra.
            intent.putExtra("baseAdId", id);
            // NEW_TASK is added for every context, since the caller may hold a context that is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                safeStartActivity(context, intent);
                // navigationController.browserController is this controller, so its timer gets
                // onPresented and its overlayShown is set, and only after startActivity returns
                // without throwing.
                NavigationController navigationController = viewModelHolder.navigationController;
                if (navigationController != null) {
                    BrowserController browserController = navigationController.browserController;
                    TimerHandle timerHandle = browserController.timerHandle;
                    if (timerHandle != null) {
                        timerHandle.onPresented();
                    }
                    browserController.overlayShown = true;
                }
            } catch (Exception ex) {
                DraraTixLog.d("Could not launch activity");
            }
        }
    }

    @Override
    public void showPlatformBrowser(@NotNull String url) {
        if (context != null) {
            if (overlayAllowed && overlayShown) {
                DraraTixLog.d("DraraTix Overlay already presented.");
                return;
            }

            // A default Custom Tab with no styling.
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            try {
                // An Application context has no task of its own, so the tab needs NEW_TASK.
                if (context instanceof Application) {
                    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                safeLaunchUrl(customTabsIntent, context, Uri.parse(url));
                // A Custom Tab counts as completed at launch rather than presented, so onPresented
                // is not sent on this path.
                if (timerHandle != null) {
                    timerHandle.onCompleted();
                }
                // Set only after the launch, so a thrown exception leaves the flag clear.
                overlayShown = true;
            } catch (ActivityNotFoundException ex) {
                DraraTixLog.d("Could not find custom tab activity: " + ex.getLocalizedMessage());
            } catch (Exception ex) {
                DraraTixLog.d("Could not launch custom tab: " + ex.getLocalizedMessage());
            }
        }
    }

    @Override
    public void showToast(int stringRes) {
        Context context = this.context;
        if (context == null) {
            return;
        }
        // The resource id is resolved through the stored context before the short toast is shown.
        Toast.makeText(context, context.getString(stringRes), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void storePicture(@NotNull String pictureURL) {
    }

    // Logs the call through SafeDK before starting the activity; a null intent is ignored.
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    // Logs the call through SafeDK before launching the custom tab; a null uri is ignored.
    public static void safeLaunchUrl(CustomTabsIntent customTabsIntent, Context context, Uri uri) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V");
        if (uri == null) {
            return;
        }
        customTabsIntent.launchUrl(context, uri);
    }
}
