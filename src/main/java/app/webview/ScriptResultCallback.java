/*
 * Single-method callback that receives a script and its result as two strings.
 */
package app.webview;

public interface ScriptResultCallback {

    void onPostMessage(String js, String result);
}
