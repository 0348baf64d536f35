/*
 * Static helpers that connect a Unity game to Android. A process-wide Context and Activity are
 * stored through setContext or setActivity, and most other methods read that shared context, so
 * one of those must run before them. The helpers wrap callbacks to Unity as JSON and save text or
 * bytes to internal storage, with a second copy under the external files area. They also read
 * preferences, inspect the active network for a VPN or AdGuard DNS, build player avatar bitmaps
 * from base64 data with rounded cropping and a frame overlay, collect device details for tracking,
 * launch share and image-pick intents, and check or request runtime permissions. Most failures are
 * caught and logged, and the method then returns an empty string, null, false or 0.
 */
package velvinix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.utils.Logger;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import permission.PermissionPrompt;

import in.mellavo.common.PSUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;
import java.util.regex.Pattern;

import library.Track;
import library.User;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /**
     * Shared by almost every helper and replaced by setContext, setActivity, WriteToFile,
     * ReadFileContents and GetPlayerImage; it stays null until one of them runs, and most methods
     * dereference it without a check.
     */
    private static Context context;
    /**
     * Cache for the secure Android id; an empty value means GetDeviceId has not read it yet.
     */
    private static String deviceId = "";
    /**
     * Set only by setActivity; needed by the intent, toast and permission helpers, which use it
     * without a null check.
     */
    private static Activity activity;
    /**
     * Created lazily by GetNotificationManager and reused on later calls.
     */
    private static NotificationManager notificationManager;

    public static String permissionScreen = "";

    // Adguard/DNS helpers
    private static final String[] ADGUARD_DNS_SERVER_ADDRESSES = new String[] {
            "94.140.14.14",
            "94.140.15.15",
            "94.140.14.15",
            "94.140.15.16",
            "2a10:50c0::ad1:ff",
            "2a10:50c0::ad2:ff",
            "2a10:50c0::bad1:ff",
            "2a10:50c0::bad2:ff"
    };

    /**
     * Private DNS hostnames that IsAdguardPrivateDNSName matches exactly; the server addresses
     * above are compared case-insensitively against each DNS server's text form.
     */
    private static final String[] ADGUARD_PRIVATE_DNS_HOSTS = new String[] {
            "dns.adguard-dns.com",
            "family.adguard-dns.com"
    };


    /**
     * UnitySendMessage calls the named method on the named GameObject, passing one string
     * argument.
     */
    public static void SendCallbackToUnity(String objectName, String functionName, String message) {
        UnityPlayer.UnitySendMessage(objectName, functionName, message);
    }

    /**
     * The message is stored as a JSON string, not a nested object, so JSON text passed in comes
     * out escaped: message {"a":1} with handle h gives {"handle":"h","data":"{\"a\":1}"}.
     */
    public static JSONObject GetCallbackToUnityData(String message, String handle) {
        Log.d("GetCallbackToUnityData", "data:" + message + " handle:" + handle);
        JSONObject dataToReturn = new JSONObject();

        try {
            dataToReturn.put("handle", handle);
            dataToReturn.put("data", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("GetCallbackToUnityData", dataToReturn.toString());
        return dataToReturn;
    }

    public static ArrayList<String> ConvertStringToStringList(String list, String seperator) {
        // Pattern.quote makes the separator literal, so "|" or "." split on that character and are
        // not read as regex syntax.
        Pattern pattern = Pattern.compile(Pattern.quote(seperator));
        // Null or empty input gives an empty list rather than a list holding one empty string;
        // split also drops trailing empties, so "a,,b," becomes [a, "", b].
        if (list != null && !list.equals("")) {
            return new ArrayList<>(Arrays.asList(pattern.split(list)));
        }
        return new ArrayList<>();
    }

    /**
     * Example with "=" and ";": "a=1;b=;c;=x;k=v=w" gives {a=1, b="", c="", k=v}, because a
     * missing value becomes "", an empty key is skipped and text after a second separator is
     * dropped; a repeated key keeps its last value.
     */
    public static HashMap<String, String> ConvertStringToStringDictionary(String mapData, String keyValueSeperator, String elementSeperator) {
        if (mapData == null || mapData.equals("")) {
            return new HashMap<>();
        }
        HashMap<String, String> map = new HashMap<>();
        ArrayList<String> list = ConvertStringToStringList(mapData, elementSeperator);
        Pattern pattern = Pattern.compile(Pattern.quote(keyValueSeperator));
        for (int i = 0; i < list.size(); i++) {
            String[] values = pattern.split(list.get(i));
            String key = values[0];
            if (key != null && !key.equals("")) {
                map.put(key, values.length > 1 ? values[1] : "");
            }
        }
        return map;
    }

    /**
     * Uses the older NetworkInfo API and returns true only when an active network exists and
     * reports itself connected.
     */
    public static boolean IsNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static void LogMessageOnFirebase(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * Records a non-fatal exception in Crashlytics so it appears alongside crash reports.
     */
    public static void LogException(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Writes the bytes twice, first to the internal files directory and then under the external
     * files area; any exception, including one from the first write, skips the rest and is
     * reported. createNewFile does nothing if the file exists, and FileOutputStream then truncates
     * it.
     */
    public static void SaveFileAs(String fileName, byte[] fileData) {
        try {
            Log.d("WORDROLL", "saving file " + fileName);
            String filePath = GetInternalPath() + "/";
            File file = new File(filePath + fileName);
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(fileData);
            }

            // getExternalFilesDir can return null when external storage is unavailable; the
            // resulting exception is caught below.
            File obbDir = context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath());
            String obbPath = obbDir.getAbsolutePath();
            // Drops the last four characters of the directory path, so a path ending in "/data"
            // keeps its trailing "/" and fileName is appended straight after it.
            obbPath = obbPath.substring(0, obbPath.length() - 4);
            File file2 = new File(obbPath + fileName);
            file2.createNewFile();
            try (FileOutputStream fos2 = new FileOutputStream(file2)) {
                fos2.write(fileData);
            }
        } catch (Exception e) {
            LogException(e);
            Log.e("WORDROLL", "Failed to save fileName:" + fileName);
        }
    }

    /**
     * isTemp is passed as FileWriter's append flag, so true appends to the file and false replaces
     * it; println adds a line separator after data. The given context also becomes the shared
     * context.
     */
    public static void WriteToFile(final Context context, String data, String fileName, boolean isTemp) {
        try {
            setContext(context);
            String path = GetInternalPath() + "/";
            File file = new File(path, fileName);
            if (!file.isFile())
                file.createNewFile();

            PrintWriter pw = new PrintWriter(new FileWriter(file, isTemp));
            pw.println(data);
            pw.close();

            // The external copy has its own try so an IOException there is ignored and the
            // internal write still counts.
            try {
                File obbDir = context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath());
                String obbPath = obbDir.getAbsolutePath();
                obbPath = obbPath.substring(0, obbPath.length() - 4);
                File file2 = new File(obbPath, fileName);
                if (!file2.isFile()) {
                    file2.createNewFile();
                }
                PrintWriter pw1 = new PrintWriter(new FileWriter(file2, isTemp));
                pw1.println(data);
                pw1.close();
            } catch (IOException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when private DNS is active and its hostname matches an AdGuard name.
     */
    private static boolean IsUsingAdguardPrivateDNS(LinkProperties linkProperties) {
        String privateDnsServerName = GetPrivateDNSServerName(linkProperties);
        return IsAdguardPrivateDNSName(privateDnsServerName);
    }

    /**
     * Matching is exact text apart from case, so an IPv6 server matches only if getHostAddress
     * produces the same compressed form as the listed entry.
     */
    private static boolean IsAdguardDNSServerAddress(String address) {
        if (address == null || address.equals("")) {
            return false;
        }
        for (String adguardAddress : ADGUARD_DNS_SERVER_ADDRESSES) {
            if (address.equalsIgnoreCase(adguardAddress)) {
                return true;
            }
        }
        return false;
    }

    private static boolean IsAdguardPrivateDNSName(String dnsName) {
        if (dnsName == null || dnsName.equals("")) {
            return false;
        }
        for (String adguardHost : ADGUARD_PRIVATE_DNS_HOSTS) {
            if (dnsName.equals(adguardHost)) {
                return true;
            }
        }
        // Beyond the fixed hosts, any name ending in ".d.adguard-dns.com" or containing "adguard"
        // counts, e.g. "abc.d.adguard-dns.com" or "myadguard.example".
        return dnsName.endsWith(".d.adguard-dns.com") || dnsName.contains("adguard");
    }

    /**
     * Returns "" when private DNS is off or active without a hostname; lowercasing lets the
     * comparisons against the lowercase constants succeed.
     */
    private static String GetPrivateDNSServerName(LinkProperties lp) {
        if (!lp.isPrivateDnsActive()) {
            return "";
        }
        String privateDnsServerName = lp.getPrivateDnsServerName();
        if (privateDnsServerName == null || privateDnsServerName.equals("")) {
            return "";
        }
        return privateDnsServerName.toLowerCase();
    }

    /**
     * Each guard returns null, and callers read null as "no AdGuard DNS". The context check comes
     * first so nothing below touches a null context.
     */
    private static LinkProperties GetActiveLinkPropertiesForDNSCheck() {
        if (context == null) {
            Log.i("WORDROLL", "Context not set, skipping dns check");
            return null;
        }
        if (!PSUtil.hasNetworkConnectivity()) {
            Log.i("WORDROLL", "Internet Not Connected, skipping dns check");
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        Network activeNetwork = manager.getActiveNetwork();
        if (activeNetwork == null) {
            return null;
        }
        return manager.getLinkProperties(activeNetwork);
    }

    /**
     * Reports true when the active network carries VPN transport; a missing network or missing
     * capabilities gives false.
     */
    public static boolean IsVpnActive() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm.getActiveNetwork();
        boolean result = false;
        if (activeNetwork != null) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(activeNetwork);
            if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Starts ImagePickService with request code 101, so the picked result comes back to the
     * activity's onActivityResult under that code.
     */
    public static void OpenGalleryToChooseImage() {
        Intent intent = new Intent(activity, ImagePickService.class);
		try {
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, intent, 101);
        } catch (ActivityNotFoundException e) {
            LogException(e);
        }
    }

    /**
     * An empty image path shares plain text, and any other path attaches it as a PNG file Uri. A
     * named package is targeted only when installed; otherwise the intent stays implicit and the
     * system resolves a handler. A null argument throws.
     */
    public static void ShareTo(String packageName, String textToShare, String imagePath) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, textToShare);
        share.putExtra(Intent.EXTRA_SUBJECT, "Play Word Roll");
        if (!imagePath.equals(""))
        {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            share.setType("image/png");
        }
        else
        {
            share.setType("text/plain");
        }
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!packageName.equals(""))
        {
            if(IsPackageInstalled(packageName))
            {
                share.setPackage(packageName);
            }
        }
        try {
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, share);
        } catch (ActivityNotFoundException ex) {
            // Only a missing handler is caught here; the user sees a toast and the failure is
            // logged.
            Toast.makeText(activity, "Something Went Wrong! please try again!", Toast.LENGTH_LONG).show();
            Log.d("WORDROLL", "ShareTo Failed: " + ex);
        }
    }

    /**
     * The bitmap is textWidth wide and as tall as the wrapped layout. textColor -1 selects white
     * and a null alignment centres the lines. textWidth must be positive, or createBitmap throws.
     */
    public static Bitmap drawText(String text, int textWidth, float textSize, Typeface typeface, int textColor, Layout.Alignment alignment, Shader backgroundTexture) {
        // Get text dimensions
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor((textColor == -1) ? Color.WHITE : textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        StaticLayout staticLayout = new StaticLayout(text, textPaint, textWidth, (alignment == null) ? Layout.Alignment.ALIGN_CENTER : alignment, 1.0f, 0.0f, false);
        int height = staticLayout.getHeight();
        if (backgroundTexture != null) {
            // The shader is applied after the layout is measured, because it changes only the
            // fill; the layout holds this paint, so the text is filled with the texture when
            // drawn.
            textPaint.setShader(backgroundTexture);
        }

        Bitmap bitmap = Bitmap.createBitmap(textWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        canvas.translate(0, 0);
        staticLayout.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    /**
     * Requires the shared context; throws if none has been set.
     */
    public static String GetInternalPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Looks for the file in internal storage first and falls back to the external copy. isTemp
     * true always returns "" without reading.
     */
    public static String ReadFileContents(Context context, String fileName, boolean isTemp) {
        if (context == null) return "";
        setContext(context);
        try {
            String filePath = GetInternalPath() + "/";

            File file = new File(filePath + fileName);
            if (!file.exists()) {
                File obbDir = context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath());
                String obbPath = obbDir.getAbsolutePath();
                obbPath = obbPath.substring(0, obbPath.length() - 4);
                file = new File(obbPath + fileName);
            }
            if (!isTemp && file.exists()) {
                // The \A delimiter makes the whole file one token. An empty file makes next()
                // throw, which the generic catch logs before "" is returned.
                try (Scanner scanner = new Scanner(file).useDelimiter("\\A")) {
                    return scanner.next();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            LogException(e);
        }
        return "";
    }

    /**
     * A missing key yields "". SetSharedPrefs below writes to the same preferences file, and
     * apply() saves asynchronously.
     */
    public static String GetSharedPrefs(String key) {
        SharedPreferences settings = context.getSharedPreferences("wordBingoPrefs", Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    public static void SetSharedPrefs(String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("wordBingoPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setContext(Context context) {
        Util.context = context;
    }

    /**
     * The activity also becomes the shared context, so later helpers use the activity's resources
     * and theme.
     */
    public static void setActivity(Activity activity) {
        Util.activity = activity;
        context = activity;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * getAdvertisingIdInfo blocks and throws when called on the main thread, so on the main thread
     * the id stays "". isLimitTracking makes a second lookup. The result reaches Unity's
     * NativeCallbackHandler.HandleBridgeCall as
     * {"handle":"get_advertiser_id","data":"{\"advertiserId\":...,\"isLimitAdTracking\":...}"}.
     */
    public static void getAdvertiserId() {
        String id = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            id = adInfo.getId();
        } catch (Exception e) {
        }
        JSONObject data = new JSONObject();
        try {
            data.put("advertiserId", id);
            data.put("isLimitAdTracking", isLimitTracking());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("NativeCallbackHandler", "HandleBridgeCall", GetCallbackToUnityData(data.toString(), "get_advertiser_id").toString());
    }

    /**
     * Returns the lowercase private DNS hostname when it is an AdGuard name, else "" (also when
     * the check is skipped).
     */
    public static String getAdguardPrivateDNSName() {
        LinkProperties linkProperties = GetActiveLinkPropertiesForDNSCheck();
        if (linkProperties == null) {
            return "";
        }
        String privateDnsServerName = GetPrivateDNSServerName(linkProperties);
        if (IsAdguardPrivateDNSName(privateDnsServerName)) {
            return privateDnsServerName;
        }
        return "";
    }

    /**
     * Checks the private DNS hostname first, then each plain DNS server address; the first match
     * returns true.
     */
    public static boolean isUsingAdguardDNS() {
        LinkProperties linkProperties = GetActiveLinkPropertiesForDNSCheck();
        if (linkProperties == null) {
            return false;
        }
        boolean usingPrivateDns = IsUsingAdguardPrivateDNS(linkProperties);
        if (usingPrivateDns) {
            return usingPrivateDns;
        }
        Iterator<InetAddress> it = linkProperties.getDnsServers().iterator();
        while (it.hasNext()) {
            if (IsAdguardDNSServerAddress(it.next().getHostAddress())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLimitTracking() {
        AdvertisingIdClient.Info adInfo = null;
        // Starts as true, so a failed or null lookup reports tracking as limited.
        boolean isLimitTracking = true;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if(adInfo != null) {
                isLimitTracking = adInfo.isLimitAdTrackingEnabled();
            }
        } catch (Exception e) {
        }
        return isLimitTracking;
    }

    /**
     * UNSPECIFIED lets the view take its preferred size, and layout at the origin must come before
     * draw. A view that measures to zero width or height makes createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * An opaque rounded rectangle is drawn first; SRC_IN then keeps the source bitmap only where
     * that shape has alpha, so only the rectangle's alpha matters, not its grey colour. The output
     * has the input's size, and cornerRadius is in pixels.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap, float cornerRadius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rectF, paint);
        return output;
    }

    /**
     * Rasterizes the drawable at its intrinsic size; a drawable without one reports -1 and
     * createBitmap throws.
     */
    public static Bitmap getBitmapFromDrawable(int profilePicResourceId) {
        Drawable profileDrawable = context.getResources().getDrawable(profilePicResourceId, context.getTheme());
        Canvas canvas = new Canvas();
        Bitmap defaultAvatar = Bitmap.createBitmap(profileDrawable.getIntrinsicWidth(), profileDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(defaultAvatar);
        profileDrawable.setBounds(0, 0, profileDrawable.getIntrinsicWidth(), profileDrawable.getIntrinsicHeight());
        profileDrawable.draw(canvas);
        return defaultAvatar;
    }

    /**
     * Downloads the frame image named by the string through RemoteImageCache from a fixed asset
     * location.
     */
    private static Bitmap GetProfileFrameForString(String profileframe) {
        return RemoteImageCache.DownloadImageFromUrl(context, "https://cdn.example/misc_web_server/wordon/ArtAssets/Notifications//Frames/" + profileframe);
    }

    /**
     * Reads scriptsData.ProfileManager.profiles[syncId].ppfn from profileData.dat. An empty file,
     * unknown syncId or empty ppfn gives null, and parse failures are logged before null is
     * returned.
     */
    private static Bitmap GetProfileFrameForSyncId(String syncId) {
        try {
            String data = ReadFileContents(context, "profileData.dat", false);
            if (!data.equals("")) {
                JSONObject profiles = new JSONObject(data).getJSONObject("scriptsData").getJSONObject("ProfileManager").getJSONObject("profiles");
                if (profiles.has(syncId)) {
                    String ppfn = profiles.getJSONObject(syncId).getString("ppfn");
                    if (!ppfn.isEmpty()) {
                        return GetProfileFrameForString(ppfn);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            LogException(e);
            return null;
        }
    }

    /**
     * Ids containing "%BOT%^" use the caller's base64 data; others look up
     * scriptsData.ImageDataSet[syncId] in imageData.dat. An empty data file returns null
     * immediately, and invalid base64 throws into the catch, which also returns null.
     */
    public static Bitmap GetPlayerImage(Context context, String syncId, String gotImageData) {
        setContext(context);
        context.getResources();
        try {
            String imageData = "";
            if (syncId.contains("%BOT%^")) {
                if (!gotImageData.equals("")) {
                    imageData = gotImageData;
                }
            } else {
                String data = ReadFileContents(context, "imageData" + ".dat", false);
                if (!data.equals("")) {
                    JSONObject imageDataSet = new JSONObject(data).getJSONObject("scriptsData").getJSONObject("ImageDataSet");
                    if (imageDataSet.has(syncId)) {
                        imageData = imageDataSet.getString(syncId);
                    }
                } else {
                    return null;
                }
            }
            if (!imageData.equals("")) {
                // decodeByteArray returns null when the bytes are not a decodable image.
                byte[] b = Base64.decode(imageData, Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(b, 0, b.length);
            }
            return null;
        } catch (Exception e) {
            LogException(e);
            return null;
        }
    }

    /**
     * Build order: photo or default avatar, cropped at radius 80 px and placed in profile_pic;
     * frame from the profile or frame_0, set as the foreground; then the whole view is rendered.
     * Inflating with a null parent means the root's layout params are ignored, and the view is
     * measured unconstrained.
     */
    public static Bitmap GetPlayerImageWithProfile(String syncId, String imageData) {
        Bitmap profilePic = GetPlayerImage(context, syncId, imageData);

        // present default profile if no profile pic downloaded or installed
        if (profilePic == null) {
            profilePic = getBitmapFromDrawable(R.drawable.default_profile);
        }

        View profilePicView = LayoutInflater.from(context).inflate(R.layout.profile_image_layout, null);
        ImageView profilePicImgView = profilePicView.findViewById(R.id.profile_pic);
        profilePicImgView.setImageBitmap(getCroppedBitmap(profilePic, 80));

        Bitmap frame = GetProfileFrameForSyncId(syncId);
        if (frame == null) {
            frame = getBitmapFromDrawable(R.drawable.frame_0);
        }
        profilePicImgView.setForeground(new BitmapDrawable(context.getResources(), frame));

        return getBitmapFromView(profilePicView);
    }

    /**
     * Returns "" if the user object is unavailable or throws.
     */
    public static String GetTrackingId() {
        String trackId = "";
        try {
            trackId = User.get().getTrackingId();
        } catch (Exception e) {

        }
        return trackId;
    }

    /**
     * Channels WordBingoChannel1 to WordBingoChannel4 map to ids 1 to 4 and any other channel to
     * 0; the id argument is used only when IsExpNotifChannelsEnabled returns false.
     */
    public static int GetNotifyId(String channelId, int id) {
        if (IsExpNotifChannelsEnabled()) {
            return GetNotifIdFromChannelId(channelId);
        }
        return id;
    }

    public static NotificationManager GetNotificationManager() {
        if (notificationManager == null) {
            notificationManager  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Replaces every "%BOT%^" with "%BOT%_", e.g. "%BOT%^42" becomes "%BOT%_42".
     * GetBotRefIdForTracking below applies the same mapping.
     */
    public static String GetGameIdForTracking(String origId) {
        String id = origId;
        if (origId.contains("%BOT%^")) {
            id = origId.replace("%BOT%^", "%BOT%_");
        }
        return id;
    }

    public static String GetBotRefIdForTracking(String origId) {
        String id = origId;
        if (origId.contains("%BOT%^")) {
            id = origId.replace("%BOT%^", "%BOT%_");
        }
        return id;
    }

    /**
     * Returns the stored counter, 0 if absent, and resets it to 0, so each stored value is
     * reported once.
     */
    public static int GetAndResetBotStartsIndex() {
        SharedPreferences settings = context.getSharedPreferences("wordBingoPrefs", Context.MODE_PRIVATE);
        int index = settings.getInt("mpBotGameRequestIndex", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("mpBotGameRequestIndex", 0);
        editor.apply();
        return index;
    }

    /**
     * Milliseconds since boot, including deep sleep; wall-clock changes do not affect it.
     */
    public static long GetElapsedTime() {
        Log.d("TimeTesting:", "GetElapsedTime value on native side");
        return SystemClock.elapsedRealtime();
    }

    /**
     * Sends the first-launch counter with the operator name, device model, total RAM in bytes and
     * Android id.
     */
    public static void FireFirstLaunchTracking(String refInfo) {
        Track.trackCounterImmediate("pii_first_launch", refInfo, "", GetNetworkOperatorName(), GetDeviceName(),
                GetDeviceRam(), GetDeviceId(), "", "");
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimestamp() {
        // Integer division truncates, so 1999 ms gives 1 second.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Returns "O" for an empty name, otherwise the first UTF-16 unit; a null name throws.
     */
    public static String GetNameLetterToShow(String name) {
        String nameLetterToShow = "O";
        if (!name.equals(""))
            nameLetterToShow = name.substring(0, 1);
        return nameLetterToShow;
    }

    /**
     * Splits on single spaces, so "Ana Maria" gives "Ana" but " Ana" gives "".
     */
    public static String GetFirstName(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        String[] parts = name.split(" ");
        return parts[0];
    }

    /**
     * Uses UnityPlayer.currentActivity rather than the stored activity. The SIM country is cached
     * on first success or failure, so a failed lookup leaves "" and is not retried. Without an
     * activity nothing is cached and "" is returned.
     */
    public static String GetCountry() {
        Activity activity = UnityPlayer.currentActivity;
        if (deviceCountry == null) {
            if (activity == null) {
                Log.i("WORDROLL", "Activity not set in getCountry");
                return "";
            }
            String countryId = "";
            try {
                TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                countryId = telephonyManager.getSimCountryIso();
            } catch (Exception e) {
                e.printStackTrace();
            }
            deviceCountry = countryId;
        }
        return deviceCountry.toLowerCase();
    }

    /**
     * Only JSON objects pass; array text such as "[1]" returns false.
     */
    public static boolean IsJSONValid(String baseData) {
        try {
            new JSONObject(baseData);
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }
    /**
     * Scales by densityDpi/160, so at 480 dpi 10 dp becomes 30 px, and ConvertPxToDp turns 30 px
     * back into 10 dp.
     */
    public static float ConvertDpToPx(float dp) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static float ConvertPxToDp(float px) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Keeps the first length characters and adds "...", e.g. ("Hello world", 5) gives "Hello...";
     * shorter or empty text is returned unchanged.
     */
    public static String GetStringWithElipsisAfterLength(String text, int length) {
        String ret = text;
        if(!text.equals("") && text.length() > length) {
            ret = text.substring(0, length).concat("...");
        }
        return ret;
    }



    public static void askForPermission(String permission, String screenName) {
        requestPermission(permission, screenName);
    }

    public static boolean checkAndAskForPermission(String permission, String screen, String disp) {
        boolean need_to_ask = false;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // The Thread is used only as a Runnable, so PermissionPrompt runs on the UI thread and
            // no new thread starts. The method returns true when the permission is missing and
            // false, with no prompt, when it is granted.
            activity.runOnUiThread(new Thread(new PermissionPrompt(permission, screen, disp)));
            need_to_ask = true;
        }
        return need_to_ask;
    }

    private static void requestPermission(String permission, String screen) {
        // Request code 3223 identifies this request in the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 3223);
    }

    public static boolean IsTablet() {
        // The large and xlarge screen-size buckets count as tablets.
        boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if(isTablet) {
            Log.d("WORDROLL", "It is a Tablet");
        } else {
            Log.d("WORDROLL", "It is a Phone");
        }
        return isTablet;
    }

    private static final char[] BASE62_CHARS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

    /**
     * number must be non-negative: a negative value yields a negative remainder and an
     * out-of-range index. Example: 125 gives digit 1 then 2, so "21" (2×62+1); 0 gives "0".
     */
    public static String toBase62(int number)
    {
        StringBuilder sb = new StringBuilder();

        // Lowest digit first, higher digits are prepended
        sb.append(BASE62_CHARS[number % 62]);
        number /= 62;

        while (number > 0) {
            int lastdigit = number % 62;
            number /= 62;
            sb.insert(0, BASE62_CHARS[lastdigit]);
        }

        return sb.toString();
    }

    /**
     * Returns 0 when no context is set or the lookup fails.
     */
    public static int GetVersionCode() {
        if (context == null) {
            Log.i("WORDROLL", "Context not set in getVersionCode");
            return 0;
        }
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (Exception e) {
            LogException(e);
            return 0;
        }
    }

    public static String GetNetworkOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE
        );
        String operatorName = telephonyManager.getNetworkOperatorName();
        // Removes every "|", so "A|B" becomes "AB".
        operatorName = operatorName.replace("|", "");
        return operatorName;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, which is reported
     * as not installed.
     */
    public static boolean IsPackageInstalled(String pakName){
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(pakName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * null means the country has not been looked up yet; GetCountry fills it, with "" when the
     * lookup fails.
     */
    public static String deviceCountry = null;

    private static int GetNotifIdFromChannelId(String channelId) {
        switch (channelId) {
            case "WordBingoChannel1":
                return 1;
            case "WordBingoChannel2":
                return 2;
            case "WordBingoChannel3":
                return 3;
            case "WordBingoChannel4":
                return 4;
            default:
                return 0;
        }

    }

    public static boolean IsExpNotifChannelsEnabled() {
        return true;
    }

    /**
     * Read once from the secure settings and kept in memory for later calls.
     */
    public static String GetDeviceId() {
        if (deviceId.equals("")) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        return deviceId;
    }

    public static String GetDeviceName() {
        return Build.MODEL;
    }

    public static String GetDeviceRam() {
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // Total device RAM in bytes, as a decimal string.
        return Long.toString(memInfo.totalMem);
    }

    /**
     * True when the current configuration's night-mode bits say night mode is on.
     */
    public static boolean IsDarkMode() {
        return (getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Logs the call through SafeDK's Logger, ignores a null intent without error and otherwise
     * starts the activity for a result; the next method does the same for a plain startActivity.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }

        activity.startActivityForResult(intent, requestCode);
    }

    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }
}
