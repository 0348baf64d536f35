/*
 * Maps codes 1 to 3 to an Android permission name and a JSON key, in the order camera, calendar,
 * microphone; any other code throws NullPointerException through throw null.
 */
package device.info;

public abstract class PermissionNames {
    public static String permissionName(int type) {
        if (type == 1) return "android.permission.CAMERA";
        if (type == 2) return "android.permission.WRITE_CALENDAR";
        if (type == 3) return "android.permission.RECORD_AUDIO";
        throw null;
    }

    public static String permissionKey(int type) {
        if (type == 1) return "camera_permission";
        if (type == 2) return "calendar_permission";
        if (type == 3) return "microphone_permission";
        throw null;
    }
}
