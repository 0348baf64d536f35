// Stand-in for AndroidX Credentials' GetCredentialException (AAR-only): a failed sign-in with its type.
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
    private final String type;

    public GetCredentialException(String type, String message) {
        super(message);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
