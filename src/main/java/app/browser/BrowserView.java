/*
 * Gathers what the browser screen offers into one interface: the native actions of
 * CalendarEventHandler, plus activity-result handling and activity attachment from
 * ActivityResultHandler. BrowserPresenter keeps a BrowserView as its view and casts it to
 * DraraTixBrowserActivity.
 */
package app.browser;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

import app.core2.ResultCallbacks;

public interface BrowserView extends CalendarEventHandler, ActivityResultHandler {

    @Override
    Object downloadPicture(String pictureUrl, Continuation continuation);

    @Override
    void attachActivity(AppCompatActivity context);

    @Override
    void onOverlayDismissed();

    @Override
    void draraTixBrowserClosed();

    @Override
    @RetainMethodSignature
    void openShareSheet(@NotNull String url);

    @Override
    @RetainMethodSignature
    void openOutsideApplication(@NotNull String url);

    @Override
    @RetainMethodSignature
    void createCalendarEvent(@NotNull String url);

    @Override
    Object handleActivityResult(Context context, int requestCode, int resultCode, Intent data, ResultCallbacks callbacks, Continuation continuation);

    @Override
    @RetainMethodSignature
    void storePicture(@NotNull String pictureURL);

    @Override
    void showPlatformBrowser(@NotNull String url);

    @Override
    void showDraraTixBrowser(String viewModelId);

    @Override
    @RetainMethodSignature
    void showToast(int stringRes);
}
