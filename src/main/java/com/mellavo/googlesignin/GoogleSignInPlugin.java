/*
 * Runs Google sign-in for a Unity game through the Android Credential Manager and reports each
 * outcome to Unity as a message. One shared instance captures Unity's current activity when
 * getInstance first runs. signIn checks its input, builds a Google ID request with a new nonce and
 * starts an asynchronous credential request. That request's callback reaches handleSignInSuccess
 * or handleSignInError through the static forward methods. Success caches the ID token and Google
 * ID for the getters, while errors and signOut clear them.
 */
package com.mellavo.googlesignin;

import android.app.Activity;

import androidx.credentials.CredentialManager;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.unity3d.player.UnityPlayer;

import credentials.GoogleCredentialCallback;

import java.security.SecureRandom;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GoogleSignInPlugin {
    
    private static final String TAG = "GoogleSignInPlugin";
    /**
     * Every UnitySendMessage call here targets this name, so a Unity scene object with exactly
     * this name and methods OnGoogleSignInSuccess and OnGoogleSignInFailure must exist for results
     * to arrive.
     */
    private static final String UNITY_GAME_OBJECT_NAME = "GoogleSignInManager";
    
    private CredentialManager credentialManager;
    /**
     * The credential callback runs on this single-thread executor, so the handlers below write the
     * cached fields off the main thread, one at a time.
     */
    private Executor executor;
    private Activity currentActivity;
    
    /**
     * Cached sign-in state, written together by handleSignInSuccess and reset together by signOut
     * and clearSignInState.
     */
    private boolean isSignedIn = false;
    private String currentIdToken = null;
    private String currentAccessToken = null;
    private String currentGoogleId = null;
    
    // Singleton instance
    private static GoogleSignInPlugin instance;
    
    /**
     * The activity is read only here. If Unity has no current activity at the first getInstance
     * call, credentialManager and executor stay null for the life of the singleton, and every
     * signIn reports "Activity or CredentialManager not available".
     */
    private GoogleSignInPlugin() {
        // Get current activity from Unity
        currentActivity = UnityPlayer.currentActivity;
        if (currentActivity != null) {
            credentialManager = CredentialManager.create(currentActivity);
            executor = Executors.newSingleThreadExecutor();
        }
    }
    
    public static GoogleSignInPlugin getInstance() {
        // Created lazily on the first call; later calls return the same instance even if Unity's
        // activity has changed since.
        if (instance == null) {
            instance = new GoogleSignInPlugin();
        }
        return instance;
    }
    
    /**
     * Initiates Google Sign-In using Android Identity API (Credential Manager)
     * @param webClientId The OAuth 2.0 Web Client ID from Google Cloud Console
     */
    public void signIn(String webClientId) {
        // Early failures are sent on the caller's thread before any request is made, and the
        // cached state is left as it was.
        if (currentActivity == null || credentialManager == null) {
            sendSignInFailure("Activity or CredentialManager not available");
            return;
        }
        
        if (webClientId == null || webClientId.isEmpty()) {
            sendSignInFailure("Web Client ID cannot be null or empty");
            return;
        }
        
        // Exceptions while building the request or starting the call become a failure message;
        // failures after the request has started arrive through the callback instead.
        try {
            // Generate random nonce for security
            String nonce = generateNonce();
            
            // Create Google ID option
            GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                    .setServerClientId(webClientId)
                    .setFilterByAuthorizedAccounts(false) // Allow all Google accounts
                    .setAutoSelectEnabled(false) // Don't auto-select, let user choose
                    .setNonce(nonce)
                    .build();
            
            // Create credential request
            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build();
            
            // Create callback for the credential manager
            GoogleCredentialCallback callback = new GoogleCredentialCallback(this);
            
            // Get credential asynchronously
            credentialManager.getCredentialAsync(
                    currentActivity,
                    request,
                    null, // No cancellation signal
                    executor,
                    callback
            );
            
        } catch (Exception e) {
            sendSignInFailure("Failed to initiate sign-in: " + e.getMessage());
        }
    }
    
    /**
     * Sign out from Google account
     */
    public void signOut() {
        // Only the cached fields are reset: no message goes to Unity and the credential manager is
        // not called.
        isSignedIn = false;
        currentIdToken = null;
        currentAccessToken = null;
        currentGoogleId = null;
    }
    
    /**
     * Check if user is currently signed in
     */
    public boolean isSignedIn() {
        return isSignedIn;
    }
    
    /**
     * Get the current ID token
     */
    public String getCurrentIdToken() {
        return currentIdToken;
    }
    
    /**
     * Get the current access token (not available in Identity API)
     */
    public String getCurrentAccessToken() {
        return currentAccessToken;
    }
    
    /**
     * Get the current Google ID
     */
    public String getCurrentGoogleId() {
        return currentGoogleId;
    }
    
    // Entry points called by GoogleCredentialCallback
    public static void forwardSignInError(GoogleSignInPlugin plugin, GetCredentialException e) {
        // Lets the callback, which holds only a reference to this plugin, reach the private
        // handlers.
        plugin.handleSignInError(e);
    }
    
    public static void forwardSignInSuccess(GoogleSignInPlugin plugin, GetCredentialResponse response) {
        plugin.handleSignInSuccess(response);
    }
    
    private void handleSignInSuccess(androidx.credentials.GetCredentialResponse result) {
        try {
            // Extract the credential
            androidx.credentials.Credential credential = result.getCredential();
            // If the credential's data bundle cannot be parsed, this throws, and the catch below
            // reports "Failed to process sign-in result". State is assigned only after parsing
            // succeeds, so the earlier values stay in place.
            GoogleIdTokenCredential googleIdTokenCredential = 
                GoogleIdTokenCredential.createFrom(credential.getData());
            
            String idToken = googleIdTokenCredential.getIdToken();
            String googleId = googleIdTokenCredential.getId();
            
            // Update sign-in state
            isSignedIn = true;
            currentIdToken = idToken;
            currentAccessToken = null; // Not available in Identity API
            currentGoogleId = googleId;
            
            // The access-token slot is passed as null, which sendSignInSuccess turns into an empty
            // field.
            sendSignInSuccess(idToken, null, googleId);
        } catch (Exception e) {
            sendSignInFailure("Failed to process sign-in result: " + e.getMessage());
        }
    }
    
    private void handleSignInError(GetCredentialException e) {
        // Clear any partial state
        clearSignInState();
        
        // This default text survives only when the exception has no type. Any non-null type
        // replaces it in the switch; for example, an unlisted type X gives "Sign-in error: X".
        String errorMessage = "Sign-in failed: " + e.getMessage();
        
        if (e.getType() != null) {
            switch (e.getType()) {
                case "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL":
                    errorMessage = "No Google account available";
                    break;
                case "android.credentials.GetCredentialException.TYPE_USER_CANCELED":
                    errorMessage = "Sign-in cancelled by user";
                    break;
                default:
                    errorMessage = "Sign-in error: " + e.getType();
                    break;
            }
        }
        
        sendSignInFailure(errorMessage);
    }
    
    private void clearSignInState() {
        isSignedIn = false;
        currentIdToken = null;
        currentAccessToken = null;
        currentGoogleId = null;
    }
    
    /**
     * Joins the current time in milliseconds, an underscore and a random double in [0,1), giving
     * the shape "<millis>_<double>". A new nonce is made per signIn call, and it is not stored.
     */
    private String generateNonce() {
        // Generate a random nonce for security
        return String.valueOf(System.currentTimeMillis()) + "_" + new SecureRandom().nextDouble();
    }
    
    /**
     * Joins the three values with "|" for Unity to split, and a null access token becomes an empty
     * middle field. For example, idToken "t" and googleId "g" give "t||g".
     */
    private void sendSignInSuccess(String idToken, String accessToken, String googleId) {
        String result = idToken + "|" + 
                       (accessToken != null ? accessToken : "") + "|" + 
                       googleId;
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "OnGoogleSignInSuccess", result);
    }
    
    private void sendSignInFailure(String error) {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, "OnGoogleSignInFailure", error);
    }
}
