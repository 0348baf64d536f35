// Stand-in for AndroidX Credentials' CredentialManagerCallback (AAR-only).
package androidx.credentials;

public interface CredentialManagerCallback<R, E> {
    void onResult(R result);

    void onError(E e);
}
