/*
 * Opens a transparent Flutter screen that reuses the operator's engine and sends its start params
 * to Dart once the engine is set up. The static fields carry the operator and params from
 * startActivity to the new activity, so only the values from the latest call apply.
 */
package in.mellavo.common.flutter;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import io.flutter.embedding.android.TransparencyMode;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterPopupActivity extends FlutterBaseActivity {
    private static FlutterEngineOperator engineOperator = null;
    private static String params = null;

    public static void startActivity(Context context, FlutterEngineOperator operator, String params) {
        // Stored even when null. Params are replaced only when there is an operator, and otherwise
        // no activity starts.
        engineOperator = operator;
        if (engineOperator != null) {
            FlutterPopupActivity.params = params;
            Intent intent = new Intent(context, FlutterPopupActivity.class);
            intent.putExtra("background_mode", TransparencyMode.transparent.toString());
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
        }
    }

    @Nullable
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        return engineOperator != null ? engineOperator.getEngine() : null;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // Runs when the screen attaches to the engine, so the message goes to the same engine the
        // operator's channels use.
        if (engineOperator != null && params != null && !params.isEmpty()) {
            engineOperator.sendData(params, false);
        }
    }

    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
