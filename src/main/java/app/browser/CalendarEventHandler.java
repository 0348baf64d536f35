/*
 * Declares the native actions a browser controller performs: calendar events, picture download and
 * storage, sharing, external links, toasts and opening either browser, plus the overlay-dismissed
 * and browser-closed notices; BrowserController implements it.
 */
package app.browser;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

import app.core2.NativeActions;

public interface CalendarEventHandler extends NativeActions {

    /**
     * Follows the suspend convention: it returns a result or COROUTINE_SUSPENDED.
     */
    Object downloadPicture(String url, Continuation continuation);

    @Override
    @RetainMethodSignature
    void createCalendarEvent(@NotNull String url);

    void onOverlayDismissed();

    void draraTixBrowserClosed();

    @Override
    @RetainMethodSignature
    void openOutsideApplication(@NotNull String url);

    @Override
    @RetainMethodSignature
    void openShareSheet(@NotNull String url);

    @Override
    @RetainMethodSignature
    void storePicture(@NotNull String pictureURL);

    void showPlatformBrowser(@NotNull String url);

    @Override
    @RetainMethodSignature
    void showToast(int stringRes);

    void showDraraTixBrowser(String viewModelId);
}
