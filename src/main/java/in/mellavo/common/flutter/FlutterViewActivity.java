/*
 * Hosts a Flutter screen on the shared engine held by FlutterBridge and passes Android lifecycle
 * events on to the game code. A caller hands over a payload through startActivity, which stores it
 * in a static field before launching the activity. configureFlutterEngine later forwards that
 * payload to the Flutter module. A static count of started instances decides when
 * isMovingToFlutter is cleared. Gaining window focus re-applies the fullscreen flags.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import in.mellavo.GameSpecific;
import in.mellavo.PSPNGameSpecific;
import in.mellavo.common.PSUtil;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterViewActivity extends FlutterActivity {

    private static final String CLASS_NAME = "FlutterViewActivity";

    /**
     * Payload from the last startActivity call; only the next call replaces it, so an instance
     * configured without a new call resends the same value.
     */
    private static String params;

    public static boolean isMovingToFlutter = false;
    /**
     * Number of instances between onStart and onStop; more than one can be started when a view is
     * launched over another.
     */
    private static int startedViews = 0;

    @Override
    @Nullable
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        Log.i( "FlutterBridge","About to send to flutter provideFlutterEngine - ");
        // Null until FlutterBridge.init has run.
        return FlutterBridge.flutterEngine;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        Log.i("FlutterBridge", "About to send to flutter 1 - ");

        if (params != null && !params.isEmpty()) {
            FlutterBridge.sendDataToFlutterModule(params, false);
        }
    }

    public static void startActivity(Context context, String payload) {
        // Must be stored before the intent is sent, because the new instance reads it in
        // configureFlutterEngine.
        params = payload;
        Intent intent = new Intent(context, FlutterViewActivity.class);
        context.startActivity(intent);
        Log.i("FlutterBridge","About to send to flutter - ");
    }

    @Override
    protected void onStart() {

        super.onStart();
        startedViews++;
        Log.i( "FlutterBridge","About to send to flutter start - ");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i( "FlutterBridge","About to send to flutter resume - ");
        // Set on every resume; only onStop clears it, once the started count drops to zero.
        isMovingToFlutter = true;

        PSPNGameSpecific.onAppResume();
        // The game's own resume runs only when PSUtil reports a real app resume, while the PSPN
        // hook above runs on every resume.
        if (PSUtil.isActualAppResume()) {
            GameSpecific.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i( "FlutterBridge","About to send to flutter pause - ");

        PSPNGameSpecific.onAppPause();

        GameSpecific.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A view stopping under another started view leaves the flag set.
        if (--startedViews == 0) {
            isMovingToFlutter = false;
        }
        GameSpecific.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Closes this view when the game asks for a restart; otherwise the stored background time
        // is reset to zero.
        if (GameSpecific.shouldGameRestart()) {
            finish();
        } else {
            GameSpecific.setActivityBackgroundTime(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean shouldShowBanner = FlutterBridge.getShouldShowBanner();
        if(shouldShowBanner) {
            addBannerToFlutterView(this);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-applied each time the window regains focus.
            hideSystemUI();
        }
    }

    // Immersive sticky fullscreen
    private void hideSystemUI() {
         getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private static void addBannerToFlutterView(Activity activity){
    }

}
