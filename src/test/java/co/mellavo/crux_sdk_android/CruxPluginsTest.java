/*
 * Robolectric tests of the compliance, safe-mode and profiler plugins, run against a Recorder that
 * implements both callback interfaces. The consent SDK and the update manager are steered through
 * static switches that the tests set and @After restores. Callbacks are registered before init,
 * and the recorder is read only after the main looper has run what was posted. For compliance the
 * order is init with a settings id or ruleset, then initialiseCMP, then showCMPIfNeeded. The first
 * show produces a CMP response, and later shows report the stored consents.
 */
package co.mellavo.crux_sdk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import co.mellavo.crux_sdk_android.compliance.ComplianceCMPCallbacks;
import co.mellavo.crux_sdk_android.compliance.CompliancePlugin;
import co.mellavo.crux_sdk_android.psProfiler.PsProfilerPlugin;
import co.mellavo.crux_sdk_android.safemode.SafeModeCallback;
import co.mellavo.crux_sdk_android.safemode.SafeModePlugin;
import co.mellavo.crux_sdk_android.utils.CruxNativeResponse;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.usercentrics.sdk.Usercentrics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CruxPluginsTest {

    /** Records each consent callback as "name:" + the response JSON. */
    private static final class Recorder implements ComplianceCMPCallbacks, SafeModeCallback {
        final List<String> calls = new ArrayList<>();
        final List<JSONObject> data = new ArrayList<>();

        /**
         * calls holds the callback name joined to the response's status, and data holds the
         * response object. The safe-mode callbacks add only to calls, so the two lists line up by
         * index only while consent callbacks are recorded.
         */
        private void add(String name, CruxNativeResponse r) {
            calls.add(name + ":" + r.getStatus());
            data.add(r.getResponseObject());
        }

        @Override public void onCMPInitialisedCallback(CruxNativeResponse r) { add("initialised", r); }
        @Override public void onConsentsReceivedCallback(CruxNativeResponse r) { add("consents", r); }
        @Override public void onCMPResponseCallback(CruxNativeResponse r) { add("response", r); }
        @Override public void onTCStringResponseCallback(CruxNativeResponse r) { add("tcString", r); }
        @Override public void onUpdateAvailable() { calls.add("update"); }
        @Override public void onNoUpdateAvailable() { calls.add("noUpdate"); }
        @Override public void onTriggerPause() { calls.add("pause"); }
    }

    @After
    public void resetSettings() {
        // These switches are static, so they are reset after each test to keep one test's settings
        // out of the next.
        Usercentrics.failInitialization = false;
        AppUpdateManager.updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
        AppUpdateManager.failLookup = false;
    }

    @Test
    public void consentIsAskedOnceThenStoredConsentsAreApplied() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Usercentrics.serviceTemplateIds = List.of("tplA");
        Recorder recorder = new Recorder();
        CompliancePlugin plugin = new CompliancePlugin();
        plugin.initialiseCallbacks(recorder);
        // A settings id is given and the ruleset is empty; the settings id comes back in the
        // initialised response under ucSettings.
        plugin.init(context, "settings-1", "");

        plugin.initialiseCMP(context);
        // Idling runs the work posted to the main looper, so the assertions see the callbacks it
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("initialised:true"), recorder.calls);
        JSONObject init = recorder.data.get(0);
        assertTrue(init.getBoolean("status"));
        assertTrue(init.getBoolean("shouldCollectConsent"));
        assertEquals("settings-1", init.getJSONObject("ucSettings").getString("settingsId"));

        plugin.showCMPIfNeeded(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The first show reports a CMP response whose interaction is ACCEPT_ALL and whose consents
        // use the template ids set above.
        assertEquals("response:true", recorder.calls.get(1));
        JSONObject answer = recorder.data.get(1).getJSONObject("response");
        assertEquals("ACCEPT_ALL", answer.getString("userInteraction"));
        assertEquals("tplA", answer.getJSONArray("consents").getJSONObject(0).getString("templateId"));

        // Consent is now stored, so the second show gives onConsentsReceived, with the template's
        // consent granted, instead of another CMP response.
        plugin.showCMPIfNeeded(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("consents:true", recorder.calls.get(2));
        assertTrue(recorder.data.get(2).getJSONArray("consents").getJSONObject(0).getBoolean("status"));
    }

    @Test
    public void failedConsentStartStillReportsNotInitialised() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Usercentrics.failInitialization = true;
        Recorder recorder = new Recorder();
        CompliancePlugin plugin = new CompliancePlugin();
        plugin.initialiseCallbacks(recorder);
        plugin.init(context, "", "ruleset-1");

        plugin.initialiseCMP(context);
        shadowOf(Looper.getMainLooper()).idle();

        // The callback's status is true even though initialization failed; the failure shows only
        // in the JSON, where status and shouldCollectConsent are false.
        assertEquals(List.of("initialised:true"), recorder.calls);
        assertFalse(recorder.data.get(0).getBoolean("status"));
        assertFalse(recorder.data.get(0).getBoolean("shouldCollectConsent"));
    }

    @Test
    public void updateCheckReportsUpdateOnlyWhenTheStoreHasOne() {
        Context context = RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder();
        SafeModePlugin plugin = new SafeModePlugin();
        plugin.initialiseCallbacks(recorder);

        // Three checks run in a row, each under a different store answer: no update, update
        // available, then lookup failure, which reports noUpdate rather than an error.
        plugin.checkForUpdates(context);
        AppUpdateManager.updateAvailability = UpdateAvailability.UPDATE_AVAILABLE;
        plugin.checkForUpdates(context);
        AppUpdateManager.failLookup = true;
        plugin.checkForUpdates(context);
        shadowOf(Looper.getMainLooper()).idle();

        // One idle delivers all three results, and they arrive in the order the checks were made.
        assertEquals(List.of("noUpdate", "update", "noUpdate"), recorder.calls);
    }

    @Test
    public void loadTimestampIsReportedOnlyAfterRegistration() throws Exception {
        PsProfilerPlugin profiler = new PsProfilerPlugin();
        // Before registerLoadTimestamp the profiler answers with status false; after it, the
        // answer has status true and a positive startTimestamp.
        assertFalse(profiler.getLoadStartTimestamp().getStatus());

        profiler.registerLoadTimestamp();
        CruxNativeResponse registered = profiler.getLoadStartTimestamp();
        assertTrue(registered.getStatus());
        assertTrue(registered.getResponseObject().getDouble("startTimestamp") > 0);
    }
}
