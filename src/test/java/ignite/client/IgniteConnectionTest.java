/*
 * Drives the client end to end inside Robolectric, with IgniteServiceImpl wrapped around a new
 * IgniteServiceClient. Tests that need a host register HostStandIn in the shadow package manager
 * under the host action and bind it to that component. Each test then calls connect and idles the
 * main looper so the bind, session request and callbacks run before any assertion. HostStandIn
 * records what the client sends (client id, key, request bundles, install bodies, cancelled task)
 * and answers with canned JSON through the AuthCallback. Small callback classes keep the result or
 * error for the assertions, and analyticsCodes reads the broadcast events back in send order.
 */
package ignite.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback;
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback;
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig;
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse;
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse;
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress;
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse;
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError;
import com.welsavel.ignite.cl.aidl.client.models.error.Error;

import ignite.service.ActionHandlerStub;
import ignite.service.AuthCallback;
import ignite.service.IgniteServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Ignite client as IgniteServiceSdk builds it: IgniteServiceImpl over IgniteServiceClient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IgniteConnectionTest {
    /**
     * Serves as the intent-filter action and as the class part of every ComponentName the tests
     * build, so action lookup and binding point at the same fake.
     */
    private static final String HOST_ACTION = "com.welsavel.ignite.cl.IgniteRemoteService";

    /** Stand-in for the Ignite host app: grants a session to any client and lists one application. */
    static final class HostStandIn extends ActionHandlerStub {
        /**
         * Taken from the first argument of requestTagged; stays null if the client never asks this
         * fake for a session, which the rival-app test asserts.
         */
        String clientId;
        String apiKey;
        /**
         * Bundle received with the app-list request; the first test reads the SDK version extra
         * from it.
         */
        Bundle appListRequest;
        /**
         * Counts requestTagged calls: one at connect, and the retry test expects a second after
         * the expired-session answer.
         */
        int sessions;
        /**
         * Set only by executeService; the cancel test expects the id it passed to cancelTask.
         */
        String cancelledTask;
        /**
         * Every body and metadata bundle passed to executeWithOptions, in call order; the size of
         * installRequests also picks which canned answer is sent.
         */
        final List<String> installRequests = new ArrayList<>();
        final List<Bundle> installMetadata = new ArrayList<>();

        @Override public String version() { return "{\"data\": {}}"; }
        /**
         * Grants the session synchronously with a fixed token, after recording who asked and with
         * which tag.
         */
        @Override public void requestTagged(String service, String tag, Bundle params, AuthCallback callback) {
            clientId = service;
            apiKey = tag;
            sessions++;
            callback.onSession("{\"data\": {\"token\": \"session-1\"}}");
        }
        /**
         * Answers at once with an empty applications array, and the list test expects this to
         * arrive as a success with an empty list, not as an error.
         */
        @Override public void request(Bundle params, Bundle safeVersion, AuthCallback callback) {
            appListRequest = params;
            callback.onRequestSkipped("{\"taskId\": \"t1\", \"data\": {\"applications\": []}}");
        }
        /**
         * These overrides never call back, so a request routed to one of them would never
         * complete.
         */
        @Override public void requestWithOptions(String s, Bundle p, Bundle o, AuthCallback c) {}
        @Override public void requestService(String s, Bundle p, AuthCallback c) {}
        /**
         * Inventory answer with two packages, the second having a null versionCode; the inventory
         * test expects both names back in order, so the null version must not drop that entry.
         */
        @Override public void execute(Bundle metadata, Bundle action, AuthCallback callback) {
            callback.onRequestSkipped("{\"taskId\": \"t3\", \"data\": {\"packages\": [{\"packageName\": \"com.example.a\", \"versionCode\": 3}, {\"packageName\": \"com.example.b\", \"versionCode\": null}]}}");
        }
        /**
         * Trace for the retry test: call 1 gets the expired-session error through onResult, every
         * later call succeeds through onRequestSkipped with task t2 and the package name.
         */
        @Override public void executeWithOptions(String data, Bundle metadata, Bundle action, AuthCallback callback) {
            installRequests.add(data);
            installMetadata.add(metadata);
            if (installRequests.size() == 1) {
                // the first answer: the session has expired (code 14)
                callback.onResult("{\"taskId\": \"t1\", \"data\": {\"code\": 14, \"message\": \"session expired\"}}");
            } else {
                callback.onRequestSkipped("{\"taskId\": \"t2\", \"data\": {\"packageName\": \"com.example.game\"}}");
            }
        }
        /**
         * Records the task id and sends no answer, so the cancel test checks only that the id
         * reached the host.
         */
        @Override public void executeService(String taskId, Bundle metadata, AuthCallback callback) { cancelledTask = taskId; }
        @Override public void executeAction(String s, String a, Bundle p, AuthCallback c) {}
        @Override public void reportState(int code, String message) {}
    }

    /**
     * Keeps connection callbacks as strings in arrival order, so a test can check both which event
     * fired and that it fired once.
     */
    static final class Connection implements IConnectionCallback {
        final List<String> events = new ArrayList<>();
        @Override public void onConnected() { events.add("connected"); }
        @Override public void onDisconnected(String message) { events.add("disconnected: " + message); }
    }

    /**
     * Holds whatever getApplications delivers; whichever field stays null shows which path ran.
     */
    static final class AppList implements IResponseCallback<AppListResponse, Error, com.welsavel.ignite.cl.aidl.client.models.Progress> {
        AppListResponse result;
        Error error;
        @Override public void onSuccess(AppListResponse r) { result = r; }
        @Override public void onError(Error e) { error = e; }
    }

    /** The Ignite host comes preinstalled with the system. */
    private static void installSystemApp(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Walks all broadcasts the application has sent, keeps those with the client-data action,
     * parses the analytics extra as JSON and collects its code field.
     */
    private static List<Integer> analyticsCodes(Application app) throws Exception {
        List<Integer> codes = new ArrayList<>();
        // The shadow keeps every broadcast sent since the test began, so codes from connect and
        // later calls accumulate in one list.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.welsavel.ignite.service.action.CLIENT_DATA".equals(intent.getAction())) {
                codes.add(new JSONObject(intent.getStringExtra("com.dt.ignite.service.extras.ANALYTICS_EVENT")).getInt("code"));
            }
        }
        return codes;
    }

    @Test
    public void connectsAuthenticatesAndListsApplicationsThroughTheHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIn host = new HostStandIn();
        ComponentName name = new ComponentName("com.dti.host", HOST_ACTION);
        installSystemApp(app, "com.dti.host");
        // Three steps make the fake reachable: declare the service, give it a filter for the host
        // action, and have the shadow hand back the fake's binder when that component is bound.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(HOST_ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(name, host);

        // The client id the host receives is not given here; the assertion below expects a fixed
        // value for it, whereas the second argument reaches the host as the tag.
        IgniteServiceImpl service = new IgniteServiceImpl(new IgniteServiceClient(app, "app-key"));
        Connection connection = new Connection();
        service.connect(connection);
        // Runs the queued bind, session and connect work; the assertions below read what those
        // steps recorded.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("YOUR_IGNITE_CLIENT_ID", host.clientId);
        assertEquals("app-key", host.apiKey);
        assertTrue(service.isConnected());
        assertEquals(List.of("connected"), connection.events);
        // bound, session created, connected
        assertEquals(List.of(110002, 110003, 110000), analyticsCodes(app));

        AppList list = new AppList();
        service.getApplications(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list.error);
        assertTrue(list.result.getAppList().isEmpty());
        // The client stamps its SDK version name into the request bundle, and the test pins the
        // exact value.
        assertEquals("2.0.2", host.appListRequest.getString("com.welsavel.ignite.service.extras.SDK_VERSION_NAME"));
    }

    static final class Install implements IResponseCallback<InstallationResponse, InstallationError, InstallationProgress> {
        InstallationResponse result;
        InstallationError error;
        @Override public void onSuccess(InstallationResponse r) { result = r; }
        @Override public void onError(InstallationError e) { error = e; }
    }

    /**
     * Same host wiring as the first test, folded into one helper; the Connection passed to connect
     * is dropped, so callers check the link only through the host or the service.
     */
    private static IgniteServiceImpl connectedTo(Application app, HostStandIn host) {
        ComponentName name = new ComponentName("com.dti.host", HOST_ACTION);
        installSystemApp(app, "com.dti.host");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(HOST_ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(name, host);
        IgniteServiceImpl service = new IgniteServiceImpl(new IgniteServiceClient(app, "app-key"));
        service.connect(new Connection());
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void anInstallWhoseSessionExpiredIsRetriedAfterANewSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIn host = new HostStandIn();
        IgniteServiceImpl service = connectedTo(app, host);

        Install install = new Install();
        service.install("com.example.game", install, new RequestConfig());
        shadowOf(Looper.getMainLooper()).idle();

        // Trace: connect opens session 1, install call 1 gets code 14, a second session is opened
        // so sessions becomes 2, the same body is sent again, and call 2 answers t2 with the
        // package, which becomes the result.
        assertEquals(2, host.installRequests.size());
        assertEquals(host.installRequests.get(0), host.installRequests.get(1));
        assertEquals("com.example.game", new JSONObject(host.installRequests.get(0)).getJSONObject("data").getString("packageName"));
        assertEquals(2, host.sessions);
        assertNull(install.error);
        assertEquals("t2", install.result.getTaskId());
        assertEquals("com.example.game", install.result.getApplication().getPackageName());
    }

    @Test
    public void anInstallOfSeveralAppsSendsTheRequestBodyAsMetadata() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIn host = new HostStandIn();
        IgniteServiceImpl service = connectedTo(app, host);

        // The array overload takes the callback first, unlike the single-package overload.
        service.install(new Install(), new String[] {"com.example.a", "com.example.b"}, new RequestConfig());
        shadowOf(Looper.getMainLooper()).idle();

        // At least two calls rather than an exact count, since the first answer is the
        // expired-session error; the test only requires that each metadata bundle carries the
        // request config.
        assertTrue(host.installMetadata.size() >= 2);
        for (Bundle metadata : host.installMetadata) {
            assertTrue(metadata.containsKey("requestConfig"));
        }
    }

    @Test
    public void installingASplitApkArchiveKeepsAFolderOfTheSameName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIn host = new HostStandIn();
        IgniteServiceImpl service = connectedTo(app, host);

        // A zip with a single base.apk entry; the folder named game beside it matches the archive
        // name without its extension, and a file placed there beforehand must still exist after
        // the install.
        File archive = new File(app.getFilesDir(), "game.apks");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("base.apk"));
            zip.write(new byte[] {1, 2, 3});
            zip.closeEntry();
        }
        File ownFile = new File(new File(app.getFilesDir(), "game"), "notes.txt");
        // The && fails the assertion if either the folder or the file could not be created.
        assertTrue(ownFile.getParentFile().mkdirs() && ownFile.createNewFile());

        service.install("file://" + archive.getAbsolutePath(), new Install(), new RequestConfig());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ownFile.exists());
    }

    /**
     * Turns any error into an AssertionError carrying its message.
     */
    static final class Inventory implements IResponseCallback<AppsPackagesResponse, Error, com.welsavel.ignite.cl.aidl.client.models.Progress> {
        AppsPackagesResponse result;
        @Override public void onSuccess(AppsPackagesResponse r) { result = r; }
        @Override public void onError(Error e) { throw new AssertionError(e.getMessage()); }
    }

    @Test
    public void inventoryAndCancelReachTheHost() {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIn host = new HostStandIn();
        ComponentName name = new ComponentName("com.dti.host", HOST_ACTION);
        installSystemApp(app, "com.dti.host");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(HOST_ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(name, host);
        IgniteServiceImpl service = new IgniteServiceImpl(new IgniteServiceClient(app, "app-key"));
        service.connect(new Connection());
        shadowOf(Looper.getMainLooper()).idle();

        Inventory inventory = new Inventory();
        // Both calls are made before a single idle of the looper; the host answers the inventory
        // at once and never answers the cancel.
        service.getInventory(inventory, new Bundle(), new Bundle());
        service.cancelTask("t1", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();

        // Only package names are compared, com.example.b with its null versionCode included.
        assertEquals(List.of("com.example.a", "com.example.b"), inventory.result.getPackages());
        assertEquals("t3", inventory.result.getTaskId());
        assertEquals("t1", host.cancelledTask);
    }

    @Test
    public void anotherAppAnsweringTheHostActionGetsNeitherTheConnectionNorReadAccessToAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIn other = new HostStandIn();
        ComponentName otherName = new ComponentName("com.example.other", HOST_ACTION);
        IntentFilter otherFilter = new IntentFilter(HOST_ACTION);
        // Priority 100 ranks the rival's filter above the host's filter, which keeps the default
        // priority.
        otherFilter.setPriority(100);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(otherName);
        shadowOf(app.getPackageManager()).addIntentFilterForService(otherName, otherFilter);
        // The ForIntent variant binds each fake only to an intent naming its exact component, so
        // the component the client picks decides which fake receives the session.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(otherName), otherName, other);
        HostStandIn host = new HostStandIn();
        ComponentName name = new ComponentName("com.dti.host", HOST_ACTION);
        installSystemApp(app, "com.dti.host");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(HOST_ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, host);
        List<String> granted = new ArrayList<>();
        // Overrides grantUriPermission to record the receiving package, showing which app would
        // gain read access to the installed file.
        ContextWrapper context = new ContextWrapper(app) {
            @Override public void grantUriPermission(String toPackage, Uri uri, int modeFlags) { granted.add(toPackage); }
        };
        IgniteServiceImpl service = new IgniteServiceImpl(new IgniteServiceClient(context, "app-key"));
        service.connect(new Connection());
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(other.clientId);
        assertEquals("YOUR_IGNITE_CLIENT_ID", host.clientId);

        File apk = new File(app.getFilesDir(), "game.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[] {1, 2, 3});
        }
        service.install("file://" + apk.getAbsolutePath(), new Install(), new RequestConfig());
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one grant is expected, to the system host's package.
        assertEquals(List.of("com.dti.host"), granted);
    }

    @Test
    public void withoutAHostTheClientStaysDisconnectedAndRequestsFail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IgniteServiceImpl service = new IgniteServiceImpl(new IgniteServiceClient(app, "app-key"));
        Connection connection = new Connection();
        service.connect(connection);
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing registered the connect callback reports a failure instead of connecting.
        assertEquals(List.of("disconnected: Connection failed to unknown reason."), connection.events);
        assertEquals(List.of(110001), analyticsCodes(app));

        AppList list = new AppList();
        service.getApplications(list);
        // Checked without idling the looper, so the error must be delivered synchronously on the
        // failed connection.
        assertEquals(25, list.error.getCode());
        assertEquals("Ignite Service is not connected", list.error.getMessage());
    }
}
