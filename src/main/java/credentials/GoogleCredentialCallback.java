/*
 * Relays the outcome of a Credential Manager request to the sign-in plugin. The untyped callback
 * methods cast their argument and delegate to typed overloads. Those overloads pass the response
 * or exception, together with the stored plugin, to the plugin's static forward methods.
 */
package credentials;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.mellavo.googlesignin.GoogleSignInPlugin;

public final class GoogleCredentialCallback implements CredentialManagerCallback {
    public final GoogleSignInPlugin plugin;

    public GoogleCredentialCallback(GoogleSignInPlugin googleSignInPlugin) {
        this.plugin = googleSignInPlugin;
    }

    @Override
    public void onError(Object obj) {
        // The cast throws ClassCastException if the argument is not a GetCredentialException.
        onError((GetCredentialException) obj);
    }

    @Override
    public void onResult(Object obj) {
        onResult((GetCredentialResponse) obj);
    }

    public void onError(GetCredentialException getCredentialException) {
        GoogleSignInPlugin.forwardSignInError(this.plugin, getCredentialException);
    }

    public void onResult(GetCredentialResponse getCredentialResponse) {
        GoogleSignInPlugin.forwardSignInSuccess(this.plugin, getCredentialResponse);
    }
}
