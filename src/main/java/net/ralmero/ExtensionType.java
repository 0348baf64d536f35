/*
 * Lists the TLS extension kinds this package knows. Each kind carries a short wire code, and the
 * codes are not contiguous: values such as 6 to 9 and 12 have no constant.
 */
package net.ralmero;

public enum ExtensionType {
    SERVER_NAME((short) 0),
    MAX_FRAGMENT_LENGTH((short) 1),
    CLIENT_CERTIFICATE_URL((short) 2),
    TRUSTED_CA_KEYS((short) 3),
    TRUNCATED_HMAC((short) 4),
    STATUS_REQUEST((short) 5),
    ELLIPTIC_CURVES((short) 10),
    EC_POINT_FORMAT((short) 11),
    SIGNATURE_ALGORITHMS((short) 13);
    
    /**
     * Created once when the enum class is initialised; the argument passed is null.
     */
    public static final ExtensionTypeCompanion companion = new ExtensionTypeCompanion(null);
    public final short code;

    private ExtensionType(short s) {
        this.code = s;
    }

    public final short getCode() {
        return this.code;
    }
}
