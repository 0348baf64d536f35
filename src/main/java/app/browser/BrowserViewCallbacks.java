/*
 * Declares the commands the browser UI accepts: closing, setting the header, reporting load starts
 * and errors, and toggling the back and forward buttons. It adds the calendar, share, open,
 * permission, camera, picture and toast actions shared with NativeActions, MediaActions and
 * ScreenActions.
 */
package app.browser;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;

import app.core2.MediaActions;
import app.core2.NativeActions;
import app.core2.ScreenActions;

public interface BrowserViewCallbacks extends NativeActions, MediaActions, ScreenActions {

    @RetainMethodSignature
    void closeBrowser();

    @RetainMethodSignature
    void setHeader(@NotNull String header);

    @RetainMethodSignature
    void webViewLoadStarted(@NotNull String url);

    @RetainMethodSignature
    void setBackButtonEnabled(boolean bool);

    @RetainMethodSignature
    void setForwardButtonEnabled(boolean bool);

    @RetainMethodSignature
    void displayError(@NotNull String url);

    @Override
    @RetainMethodSignature
    void createCalendarEvent(@NotNull String url);

    @Override
    @RetainMethodSignature
    void openOutsideApplication(@NotNull String url);

    @Override
    @RetainMethodSignature
    void openShareSheet(@NotNull String url);

    /**
     * The permissionId reappears in BrowserEvents.permissionResponse, which lets a request be
     * matched to its answer.
     */
    @Override
    @RetainMethodSignature
    void permissionRequest(@NotNull String url, int permissionId);

    @Override
    @RetainMethodSignature
    void captureImage();

    @Override
    @RetainMethodSignature
    void storePicture(@NotNull String pictureURL);

    @Override
    @RetainMethodSignature
    void showToast(int stringRes);
}
