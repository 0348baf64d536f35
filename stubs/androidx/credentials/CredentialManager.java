// Stand-in for AndroidX Credential Manager (sign-in is not rebuilt): answers a Google ID request on the
// caller's executor. It signs in the account held in the static setting, with a token made from the
// request's own client id and nonce, or fails with the type that failWithType names.
package androidx.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.exceptions.GetCredentialException;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class CredentialManager {
    /** Settings: the account that signs in, or a failure type (e.g. ...TYPE_USER_CANCELED) to fail with. */
    public static String accountId = "player@example.com";
    public static String failWithType = null;

    public static final String TYPE_NO_CREDENTIAL = "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL";

    private CredentialManager() {
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        final String failure = failWithType;
        final String account = accountId;
        executor.execute(() -> {
            if (failure != null) {
                callback.onError(new GetCredentialException(failure, "Sign-in failed: " + failure));
                return;
            }
            for (CredentialOption option : request.getCredentialOptions()) {
                if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(option.getType())) {
                    Bundle asked = option.getRequestData();
                    Bundle data = new Bundle();
                    data.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID", account);
                    data.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN",
                            idToken(account, asked.getString("serverClientId"), asked.getString("nonce")));
                    callback.onResult(new GetCredentialResponse(new Credential(option.getType(), data)));
                    return;
                }
            }
            callback.onError(new GetCredentialException(TYPE_NO_CREDENTIAL, "No credentials available"));
        });
    }

    private static String idToken(String account, String clientId, String nonce) {
        try {
            JSONObject claims = new JSONObject().put("sub", account).put("aud", clientId).put("nonce", nonce);
            return Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
        } catch (Exception e) {
            return "";
        }
    }
}
