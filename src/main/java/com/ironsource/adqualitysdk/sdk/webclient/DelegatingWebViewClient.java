/*
 * Wraps two WebViewClient instances so that a single WebView can report each callback to both of
 * them. The primary client is always called first, inside a try block. Then the secondary client,
 * or the WebViewClient default when no secondary client is set, supplies the real effect and any
 * return value. The URL-override methods work differently: when the primary claims a URL, the
 * whole call returns true, and the URL is passed down any nested DelegatingWebViewClient chain.
 * Two private decoders build log tags and dispatch names when they are needed; each one guards its
 * shared static working fields with a lock. The dispatch method lets a caller that only holds the
 * Dispatchable view reach either wrapped client by name.
 */
package com.ironsource.adqualitysdk.sdk.webclient;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.net.http.SslError;
import android.os.Message;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;

import androidx.annotation.RequiresApi;

import java.util.List;

/**
 * Passes every callback to the primary client first (its failures are only logged),
 * then to the secondary client, or to the default implementation when there is none.
 */
public class DelegatingWebViewClient extends WebViewClient implements ClientProvider, Dispatchable {
    /**
     * Class-wide key that xorDecode mixes into every char; the cast to char keeps only its low 16
     * bits in the result.
     */
    private static long xorKey = -1642759112262430318L;
    /**
     * Selects tableDecode's char branch, but that branch is tried only when decodeFromBytes is
     * clear.
     */
    private static boolean decodeFromChars = true;
    /**
     * When set, tableDecode always takes its byte branch and ignores the other two inputs.
     */
    private static boolean decodeFromBytes = true;
    /**
     * tableDecode subtracts this amount from each table entry it reads.
     */
    private static int tableShift = 250;
    /**
     * Lookup table read by tableDecode; every computed index must fall inside it, or the array
     * access throws.
     */
    private static char[] charTable = {};
    /**
     * Called first on every callback, with no null check; a null here makes each primary call
     * throw, and the surrounding catch logs that before the secondary client runs.
     */
    private WebViewClient primaryClient;
    /**
     * May be null, which selects the WebViewClient default behaviour. If it holds another
     * DelegatingWebViewClient, the two form a chain that the URL-override methods walk.
     */
    private WebViewClient secondaryClient;

    /**
     * Note the parameter order: the secondary client comes first and the primary second, which is
     * the reverse of the order the callbacks use.
     */
    public DelegatingWebViewClient(WebViewClient secondaryClient, WebViewClient primaryClient) {
        this.secondaryClient = secondaryClient;
        this.primaryClient = primaryClient;
    }

    @Override
    public final WebViewClient getSecondaryClient() {
        return this.secondaryClient;
    }

    /**
     * Typed as Object because its only caller, dispatch, returns its results as Object.
     */
    private Object getPrimaryClient() {
        return this.primaryClient;
    }

    // True when a secondary client exists and is not a plain WebViewClient instance.
    private boolean hasCustomSecondaryClient() {
        WebViewClient webViewClient = this.secondaryClient;
        // Compares the exact runtime class, so any subclass of WebViewClient counts as custom. A
        // bare WebViewClient is skipped, because its answer would match the default super call
        // anyway.
        return webViewClient != null && !webViewClient.getClass().equals(WebViewClient.class);
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        return delegateShouldOverrideUrl(webView, str, false);
    }

    /**
     * The flag z is true only on the nested call made below. It forces a true result and keeps
     * forwarding down the chain whatever the primary answers, as long as the primary does not
     * throw. Example: A(primary P1, secondary B(primary P2, secondary C)). If P1 returns true, B
     * runs with z true and P2 is still consulted. C is not a DelegatingWebViewClient, so the chain
     * stops there, and both B and A return true. C's own override method never runs on that path.
     */
    private boolean delegateShouldOverrideUrl(WebView webView, String str, boolean z) {
        try {
            if (this.primaryClient.shouldOverrideUrlLoading(webView, str) || z) {
                WebViewClient webViewClient = this.secondaryClient;
                // The nested result is ignored; the call only lets the inner primaries see the
                // URL.
                if (webViewClient instanceof DelegatingWebViewClient) {
                    ((DelegatingWebViewClient) webViewClient).delegateShouldOverrideUrl(webView, str, true);
                }
                return true;
            }
        } catch (Throwable th) {
            // After this is logged, control falls through to the secondary path. A throwing
            // primary is therefore treated like one that declined the URL, even when z is true.
            ErrorLog.logException(xorDecode("", AndroidCharacter.getMirror('0') + 55351).intern(), xorDecode("", 55049 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern(), th, false);
        }
        // A bare WebViewClient secondary is skipped here, so the default super call gives the
        // answer.
        if (hasCustomSecondaryClient()) {
            try {
                return this.secondaryClient.shouldOverrideUrlLoading(webView, str);
            } catch (Throwable th2) {
                // When the secondary throws, the failure is logged and the default answer from
                // super is returned.
                ErrorLog.logException(xorDecode("", 55399 - (android.os.Process.myTid() >> 22)).intern(), tableDecode(null, null, 127 - (ViewConfiguration.getDoubleTapTimeout() >> 16), "").intern(), th2, false);
            }
        }
        return super.shouldOverrideUrlLoading(webView, str);
    }

    @Override // android.webkit.WebViewClient
    @RequiresApi(api = 24)
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        return delegateShouldOverrideRequest(webView, webResourceRequest, false);
    }

    /**
     * Follows the same scheme as the String variant. One difference: this variant asks any
     * non-null secondary, including a bare WebViewClient instance.
     */
    @RequiresApi(api = 24)
    private boolean delegateShouldOverrideRequest(WebView webView, WebResourceRequest webResourceRequest, boolean z) {
        try {
            if (this.primaryClient.shouldOverrideUrlLoading(webView, webResourceRequest) || z) {
                if (this.secondaryClient instanceof DelegatingWebViewClient) {
                    ((DelegatingWebViewClient) this.secondaryClient).delegateShouldOverrideRequest(webView, webResourceRequest, true);
                }
                // Returning here means the secondary client's own decision is never asked for a
                // URL the primary claimed.
                return true;
            }
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", 55399 - Color.argb(0, 0, 0, 0)).intern(), xorDecode("", 16991 - AndroidCharacter.getMirror('0')).intern(), th, false);
        }
        if (this.secondaryClient != null) {
            try {
                return this.secondaryClient.shouldOverrideUrlLoading(webView, webResourceRequest);
            } catch (Throwable th2) {
                ErrorLog.logException(xorDecode("", (ViewConfiguration.getScrollDefaultDelay() >> 16) + 55399).intern(), tableDecode(null, null, Color.green(0) + 127, "").intern(), th2, false);
            }
        }
        // Reached when the primary declined and the secondary is missing or threw.
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        try {
            this.primaryClient.onPageStarted(webView, str, bitmap);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", 55399 - Gravity.getAbsoluteGravity(0, 0)).intern(), tableDecode(null, null, 127 - (ViewConfiguration.getJumpTapTimeout() >> 16), "").intern(), th, false);
        }
        // Only the primary call is guarded. An exception from the secondary client or from super
        // reaches the WebView unchanged, as it does in every non-override callback below.
        WebViewClient webViewClient = this.secondaryClient;
        if (webViewClient == null) {
            super.onPageStarted(webView, str, bitmap);
        } else {
            webViewClient.onPageStarted(webView, str, bitmap);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView webView, String str) {
        try {
            this.primaryClient.onPageFinished(webView, str);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", 55399 - TextUtils.indexOf("", "")).intern(), tableDecode(null, null, TextUtils.getTrimmedLength("") + 127, "").intern(), th, false);
        }
        if (this.secondaryClient != null) {
            this.secondaryClient.onPageFinished(webView, str);
            return;
        }
        super.onPageFinished(webView, str);
    }

    @Override // android.webkit.WebViewClient
    public void onLoadResource(WebView webView, String str) {
        try {
            this.primaryClient.onLoadResource(webView, str);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", 55399 - KeyEvent.keyCodeFromString("")).intern(), xorDecode("", 8513 - Color.alpha(0)).intern(), th, false);
        }
        if (this.secondaryClient != null) {
            this.secondaryClient.onLoadResource(webView, str);
            return;
        }
        super.onLoadResource(webView, str);
    }

    /**
     * The primary's response is computed but discarded. The returned response comes only from the
     * secondary client, or from the default when none is set.
     */
    @Override // android.webkit.WebViewClient
    public WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        try {
            this.primaryClient.shouldInterceptRequest(webView, str);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", ExpandableListView.getPackedPositionGroup(0L) + 55399).intern(), tableDecode(null, null, 126 - TextUtils.indexOf("", '0', 0, 0), "").intern(), th, false);
        }
        if (this.secondaryClient != null) {
            return this.secondaryClient.shouldInterceptRequest(webView, str);
        }
        return super.shouldInterceptRequest(webView, str);
    }

    @Override // android.webkit.WebViewClient
    @RequiresApi(api = 21)
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        try {
            // As in the String variant, the primary's response is not used; its call only lets it
            // observe the request.
            this.primaryClient.shouldInterceptRequest(webView, webResourceRequest);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", KeyEvent.normalizeMetaState(0) + 55399).intern(), tableDecode(null, null, Color.alpha(0) + 127, "").intern(), th, false);
        }
        if (this.secondaryClient != null) {
            return this.secondaryClient.shouldInterceptRequest(webView, webResourceRequest);
        }
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override // android.webkit.WebViewClient
    public void onTooManyRedirects(WebView webView, Message message, Message message2) {
        try {
            this.primaryClient.onTooManyRedirects(webView, message, message2);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", 55399 - ExpandableListView.getPackedPositionGroup(0L)).intern(), xorDecode("", 6947 - Drawable.resolveOpacity(0, 0)).intern(), th, false);
        }
        // A null secondary hands the messages to the WebViewClient default.
        if (this.secondaryClient == null) {
            super.onTooManyRedirects(webView, message, message2);
        } else {
            this.secondaryClient.onTooManyRedirects(webView, message, message2);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView webView, int i, String str, String str2) {
        try {
            this.primaryClient.onReceivedError(webView, i, str, str2);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", TextUtils.indexOf("", '0') + 55400).intern(), xorDecode("", 44579 - Color.blue(0)).intern(), th, false);
        }
        if (this.secondaryClient != null) {
            this.secondaryClient.onReceivedError(webView, i, str, str2);
            return;
        }
        super.onReceivedError(webView, i, str, str2);
    }

    @Override // android.webkit.WebViewClient
    public void onFormResubmission(WebView webView, Message message, Message message2) {
        try {
            this.primaryClient.onFormResubmission(webView, message, message2);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", 55399 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)).intern(), xorDecode("", (ViewConfiguration.getLongPressTimeout() >> 16) + 28597).intern(), th, false);
        }
        if (this.secondaryClient == null) {
            super.onFormResubmission(webView, message, message2);
        } else {
            this.secondaryClient.onFormResubmission(webView, message, message2);
        }
    }

    @Override // android.webkit.WebViewClient
    public void doUpdateVisitedHistory(WebView webView, String str, boolean z) {
        try {
            this.primaryClient.doUpdateVisitedHistory(webView, str, z);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", TextUtils.indexOf("", '0', 0) + 55400).intern(), tableDecode(null, null, ExpandableListView.getPackedPositionGroup(0L) + 127, "").intern(), th, false);
        }
        if (this.secondaryClient != null) {
            this.secondaryClient.doUpdateVisitedHistory(webView, str, z);
            return;
        }
        super.doUpdateVisitedHistory(webView, str, z);
    }

    /**
     * Both clients receive the same SslErrorHandler, so whichever acts first can proceed or cancel
     * the request. With no secondary client, the WebViewClient default runs, and it cancels the
     * request.
     */
    @Override // android.webkit.WebViewClient
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        try {
            this.primaryClient.onReceivedSslError(webView, sslErrorHandler, sslError);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", (KeyEvent.getMaxKeyCode() >> 16) + 55399).intern(), xorDecode("", 56543 - TextUtils.indexOf("", "", 0)).intern(), th, false);
        }
        if (this.secondaryClient != null) {
            this.secondaryClient.onReceivedSslError(webView, sslErrorHandler, sslError);
            return;
        }
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    /**
     * The same ClientCertRequest goes to both clients; with no secondary, the default
     * implementation cancels it.
     */
    @Override // android.webkit.WebViewClient
    @RequiresApi(api = 21)
    public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
        try {
            this.primaryClient.onReceivedClientCertRequest(webView, clientCertRequest);
        } catch (Throwable th) {
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            ErrorLog.logException(xorDecode("", (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 55400).intern(), tableDecode(null, null, (ViewConfiguration.getFadingEdgeLength() >> 16) + 127, "").intern(), th, false);
        }
        WebViewClient webViewClient = this.secondaryClient;
        if (webViewClient == null) {
            super.onReceivedClientCertRequest(webView, clientCertRequest);
        } else {
            webViewClient.onReceivedClientCertRequest(webView, clientCertRequest);
        }
    }

    /**
     * Both clients share one HttpAuthHandler; without a secondary, the default implementation
     * cancels the request.
     */
    @Override // android.webkit.WebViewClient
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String str, String str2) {
        try {
            this.primaryClient.onReceivedHttpAuthRequest(webView, httpAuthHandler, str, str2);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", 55399 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern(), tableDecode(null, null, Color.red(0) + 127, "").intern(), th, false);
        }
        if (this.secondaryClient != null) {
            this.secondaryClient.onReceivedHttpAuthRequest(webView, httpAuthHandler, str, str2);
            return;
        }
        super.onReceivedHttpAuthRequest(webView, httpAuthHandler, str, str2);
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        try {
            // The primary's answer is ignored; whether the key event is overridden is decided by
            // the secondary client or by the default.
            this.primaryClient.shouldOverrideKeyEvent(webView, keyEvent);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", 55399 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern(), tableDecode(null, null, TextUtils.indexOf("", '0') + 128, "").intern(), th, false);
        }
        if (this.secondaryClient != null) {
            return this.secondaryClient.shouldOverrideKeyEvent(webView, keyEvent);
        }
        return super.shouldOverrideKeyEvent(webView, keyEvent);
    }

    @Override // android.webkit.WebViewClient
    public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
        try {
            this.primaryClient.onUnhandledKeyEvent(webView, keyEvent);
        } catch (Throwable th) {
            // The sign comparison only reduces the float to -1, 0 or 1 so that it can adjust the
            // decoder key.
            float minVolume = AudioTrack.getMinVolume();
            ErrorLog.logException(xorDecode("", 55399 - (minVolume > 0.0f ? 1 : (minVolume == 0.0f ? 0 : -1))).intern(), xorDecode("", 2692 - android.os.Process.getGidForName("")).intern(), th, false);
        }
        if (this.secondaryClient == null) {
            super.onUnhandledKeyEvent(webView, keyEvent);
        } else {
            this.secondaryClient.onUnhandledKeyEvent(webView, keyEvent);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onScaleChanged(WebView webView, float f, float f2) {
        try {
            this.primaryClient.onScaleChanged(webView, f, f2);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", (ViewConfiguration.getWindowTouchSlop() >> 8) + 55399).intern(), xorDecode("", 21520 - TextUtils.lastIndexOf("", '0')).intern(), th, false);
        }
        WebViewClient webViewClient = this.secondaryClient;
        if (webViewClient == null) {
            super.onScaleChanged(webView, f, f2);
        } else {
            webViewClient.onScaleChanged(webView, f, f2);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedLoginRequest(WebView webView, String str, String str2, String str3) {
        try {
            this.primaryClient.onReceivedLoginRequest(webView, str, str2, str3);
        } catch (Throwable th) {
            String tag = xorDecode("", TextUtils.indexOf("", "", 0, 0) + 55399).intern();
            float complexToFloat = TypedValue.complexToFloat(0);
            // As above, the float is reduced to its sign before it adjusts the key.
            ErrorLog.logException(tag, xorDecode("", 36739 - (complexToFloat > 0.0f ? 1 : (complexToFloat == 0.0f ? 0 : -1))).intern(), th, false);
        }
        if (this.secondaryClient != null) {
            this.secondaryClient.onReceivedLoginRequest(webView, str, str2, str3);
            return;
        }
        super.onReceivedLoginRequest(webView, str, str2, str3);
    }

    @Override // android.webkit.WebViewClient
    @RequiresApi(api = 23)
    public void onPageCommitVisible(WebView webView, String str) {
        try {
            this.primaryClient.onPageCommitVisible(webView, str);
        } catch (Throwable th) {
            String tag = xorDecode("", (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 55399).intern();
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            // The three-way comparison turns the packed long into -1, 0 or 1 for the table offset.
            ErrorLog.logException(tag, tableDecode(null, null, (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 128, "").intern(), th, false);
        }
        if (this.secondaryClient != null) {
            this.secondaryClient.onPageCommitVisible(webView, str);
            return;
        }
        super.onPageCommitVisible(webView, str);
    }

    @Override // android.webkit.WebViewClient
    @RequiresApi(api = 23)
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        try {
            this.primaryClient.onReceivedError(webView, webResourceRequest, webResourceError);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", KeyEvent.keyCodeFromString("") + 55399).intern(), xorDecode("", MotionEvent.axisFromString("") + 44580).intern(), th, false);
        }
        WebViewClient webViewClient = this.secondaryClient;
        if (webViewClient == null) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        } else {
            webViewClient.onReceivedError(webView, webResourceRequest, webResourceError);
        }
    }

    @Override // android.webkit.WebViewClient
    @RequiresApi(api = 23)
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        try {
            this.primaryClient.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", View.combineMeasuredStates(0, 0) + 55399).intern(), tableDecode(null, null, (KeyEvent.getMaxKeyCode() >> 16) + 127, "").intern(), th, false);
        }
        WebViewClient webViewClient = this.secondaryClient;
        if (webViewClient == null) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        } else {
            webViewClient.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }
    }

    @Override // android.webkit.WebViewClient
    @RequiresApi(api = 26)
    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        try {
            // The primary's boolean is not used; the secondary client's answer is what the WebView
            // receives.
            this.primaryClient.onRenderProcessGone(webView, renderProcessGoneDetail);
        } catch (Throwable th) {
            ErrorLog.logException(xorDecode("", (ViewConfiguration.getPressedStateDuration() >> 16) + 55399).intern(), xorDecode("", 42467 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern(), th, false);
        }
        if (this.secondaryClient != null) {
            return this.secondaryClient.onRenderProcessGone(webView, renderProcessGoneDetail);
        }
        // With no secondary client, the method returns true instead of calling the WebViewClient
        // default.
        return true;
    }

    // Returns one of the wrapped clients for a known name, otherwise null.
    @Override
    public final Object dispatch(String str, List<Object> list, DispatchContext context) {
        // The hash check narrows each name to one candidate, and equals then confirms it. c stays
        // -1 when neither name matches, and that makes the method return null. A name that matches
        // a hash but differs in text also returns null.
        int c = -1;
        int hashCode = str.hashCode();
        if (hashCode != 368095040) {
            if (hashCode == 381550901 && str.equals(xorDecode("", 60859 - (ViewConfiguration.getScrollDefaultDelay() >> 16)).intern())) {
                c = 0;
            }
        } else {
            float length = PointF.length(0.0f, 0.0f);
            if (str.equals(tableDecode(null, null, 127 - (length > 0.0f ? 1 : length == 0.0f ? 0 : -1), "").intern())) {
                c = 1;
            }
        }
        if (c == 0) {
            // Name 0 maps to the secondary client and name 1 to the primary client; the two
            // mappings are crossed relative to the constructor's parameter order.
            return getSecondaryClient();
        }
        return c == 1 ? getPrimaryClient() : null;
    }

    // Decodes a string by XOR-ing each char with its position times the key and the class-wide key.
    private static String xorDecode(String encoded, int key) {
        // The lock stops two threads from interleaving their use of the shared key and index
        // fields in CharXorState. Multiplication binds tighter than XOR, so each output char is
        // chars[i] ^ (i * key) ^ xorKey, widened to long and then cut to 16 bits. For example,
        // with key 3, index 2 is XORed with 6 and then with xorKey, while index 0 is XORed with
        // xorKey alone.
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        String result;
        synchronized (CharXorState.lock) {
            CharXorState.key = key;
            char[] decoded = new char[chars.length];
            CharXorState.index = 0;
            while (CharXorState.index < chars.length) {
                decoded[CharXorState.index] = (char) (chars[CharXorState.index] ^ CharXorState.index * CharXorState.key ^ xorKey);
                CharXorState.index++;
            }
            result = new String(decoded);
        }
        return result;
    }

    // Decodes a string in reverse order through the char table, taking codes from bytes, chars or ints.
    private static String tableDecode(int[] codes, String encoded, int offset, String encodedBytes) {
        try {
            // getBytes declares a checked UnsupportedEncodingException, which the outer catch
            // passes on unchecked.
            byte[] bytes = encodedBytes != null ? encodedBytes.getBytes("") : null;
            char[] chars = encoded != null ? encoded.toCharArray() : null;
            String result;
            synchronized (CharTableState.lock) {
                char[] table = charTable;
                int shift = tableShift;
                if (decodeFromBytes) {
                    // Output index i reads input index length-1-i, so the text comes out reversed.
                    // With three bytes, decoded[0] uses bytes[2] and decoded[2] uses bytes[0].
                    // Each byte is sign-extended and has offset added before the table lookup;
                    // shift is then subtracted from the entry.
                    char[] decoded = new char[CharTableState.length = bytes.length];
                    CharTableState.index = 0;
                    while (CharTableState.index < CharTableState.length) {
                        decoded[CharTableState.index] = (char) (table[bytes[CharTableState.length - 1 - CharTableState.index] + offset] - shift);
                        CharTableState.index++;
                    }
                    return new String(decoded);
                }
                // Reached only when decodeFromBytes is clear. Here offset is subtracted rather
                // than added, and the reversal is the same.
                if (decodeFromChars) {
                    char[] decoded = new char[CharTableState.length = chars.length];
                    CharTableState.index = 0;
                    while (CharTableState.index < CharTableState.length) {
                        decoded[CharTableState.index] = (char) (table[chars[CharTableState.length - 1 - CharTableState.index] - offset] - shift);
                        CharTableState.index++;
                    }
                    return new String(decoded);
                }
                // Fallback used when both flags are clear; it reads the int codes array in the
                // same reversed, offset-subtracted way.
                char[] decoded = new char[CharTableState.length = codes.length];
                CharTableState.index = 0;
                while (CharTableState.index < CharTableState.length) {
                    decoded[CharTableState.index] = (char) (table[codes[CharTableState.length - 1 - CharTableState.index] - offset] - shift);
                    CharTableState.index++;
                }
                result = new String(decoded);
            }
            return result;
        } catch (Throwable thrown) {
            // Any failure, such as a table index out of range or an encoding error, leaves through
            // rethrowUnchecked. This keeps checked exceptions out of this method's signature.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The RuntimeException return type exists only so that callers can write throw before the
        // call, and the compiler then treats the call as terminal.
        throw (T) thrown;
    }
}
