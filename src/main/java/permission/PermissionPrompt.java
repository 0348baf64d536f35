package permission;

import android.app.Activity;
import android.app.AlertDialog;

import in.mellavo.common.PSUtil;

import velvinix.Util;

/**
 * Asks for one permission on behalf of a Unity screen. With a text to display, the player sees it
 * first and the system request follows the OK; without one the request is made at once.
 */
public class PermissionPrompt implements Runnable {
    private final String permission;
    private final String screen;
    private final String disp;

    public PermissionPrompt(String permission, String screen, String disp) {
        this.permission = permission;
        this.screen = screen;
        this.disp = disp;
    }

    @Override
    public void run() {
        Util.permissionScreen = screen;
        Activity activity = PSUtil.getActivity();
        if (disp == null || disp.isEmpty() || activity == null) {
            Util.askForPermission(permission, screen);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(disp)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> Util.askForPermission(permission, screen))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
