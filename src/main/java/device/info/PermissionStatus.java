/*
 * Maps 1 to "authorized" and 2 to "denied"; other values throw NullPointerException.
 */
package device.info;

public abstract class PermissionStatus {
    public static String statusName(int n) {
        if (n == 1) {
            return "authorized";
        }
        if (n != 2) throw null;
        return "denied";
    }
}
