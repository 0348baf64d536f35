// Stand-in for Google Identity's GetGoogleIdOption (sign-in is not rebuilt): a request for a Google ID token.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CredentialOption;

public class GetGoogleIdOption extends CredentialOption {

    GetGoogleIdOption(Bundle requestData) {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, requestData);
    }

    public static final class Builder {
        private final Bundle data = new Bundle();

        public Builder setServerClientId(String serverClientId) {
            data.putString("serverClientId", serverClientId);
            return this;
        }

        /**
         * When this is never called the Bundle has no such key, so a getBoolean read gives false,
         * unlike the real builder, which filters by authorized accounts by default.
         */
        public Builder setFilterByAuthorizedAccounts(boolean filter) {
            data.putBoolean("filterByAuthorizedAccounts", filter);
            return this;
        }

        public Builder setAutoSelectEnabled(boolean autoSelect) {
            data.putBoolean("autoSelectEnabled", autoSelect);
            return this;
        }

        public Builder setNonce(String nonce) {
            data.putString("nonce", nonce);
            return this;
        }

        public GetGoogleIdOption build() {
            if (data.getString("serverClientId") == null || data.getString("serverClientId").isEmpty()) {
                throw new IllegalArgumentException("serverClientId should not be empty");
            }
            return new GetGoogleIdOption(new Bundle(data));
        }
    }
}
