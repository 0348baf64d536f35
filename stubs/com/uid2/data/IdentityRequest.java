// Stand-in for the UID2 SDK identity request (only the email-hash form is used).
package com.uid2.data;

public abstract class IdentityRequest {
    private final String data;

    protected IdentityRequest(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public static class EmailHash extends IdentityRequest {
        public EmailHash(String hash) {
            super(hash);
        }
    }
}
