/*
 * Declares how an activity result is handed back and how an activity is attached;
 * handleActivityResult follows the Kotlin suspend convention.
 */
package app.browser;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.core2.ResultCallbacks;

import kotlin.coroutines.Continuation;

public interface ActivityResultHandler {

    Object handleActivityResult(Context context, int requestCode, int resultCode, Intent data, ResultCallbacks callbacks, Continuation continuation);

    void attachActivity(AppCompatActivity context);
}
