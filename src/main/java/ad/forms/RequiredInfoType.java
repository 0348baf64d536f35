/*
 * Maps a type name to a code: "Date" to 1, "SingleSelectSet" to 2 and "NaturalNumber" to 3,
 * matched case-sensitively. A null name goes to Preconditions.reportNull and any other name to
 * illegalArgument. 0 is returned only if those calls return.
 */
package ad.forms;

import checks.Preconditions;

public abstract class RequiredInfoType {
    public static int parseType(String str) {
        if (str != null) {
            if (str.equals("Date")) {
                return 1;
            }
            if (str.equals("SingleSelectSet")) {
                return 2;
            }
            if (str.equals("NaturalNumber")) {
                return 3;
            }
            // Reports a type name that matches no known constant
            kotlin.text.ThrowHelpers.illegalArgument("No enum constant com.draratix.android.sdk.api.data.RequiredInformation.Type.".concat(str));
        } else {
            Preconditions.reportNull("Name is null");
        }
        return 0;
    }
}
