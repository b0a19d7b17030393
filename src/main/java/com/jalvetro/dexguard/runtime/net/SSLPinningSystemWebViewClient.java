/*
 * Routes WebView resource requests through an SSL pinner. Requests whose URL or scheme matches a
 * decoded string are fetched by d.d with the pinner and the registered wrong-certificate
 * listeners; all other requests fall back to the SystemWebViewClient behaviour. Every constructor
 * path ends with one PublicKeyTrustManager wrapped in an SSLPinner that the client keeps for its
 * lifetime. The string overload tests the URL itself, while the WebResourceRequest overload
 * delegates to RequestInterceptor, which reaches the pinner and listener list through the static
 * accessors getPinner and getListeners.
 */
package com.jalvetro.dexguard.runtime.net;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.jalvetro.dexguard.runtime.e;

import java.util.LinkedList;
import java.util.List;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * SystemWebViewClient implementation to enable public key pinning.
 */
public class SSLPinningSystemWebViewClient extends SystemWebViewClient
{
    // Key material for the string decoder.
    private static int  cipherKey = 807683232;
    private static long cipherMask;
    private static char cipherChar;

    // Flow counters that select between the regular and the trapping branches.
    private static int flowCounter = 1;
    /**
     * Static, so every client instance shares this value. Each update adds a constant and reduces
     * the sum modulo 128, so it stays in 0..127 for non-negative operands.
     */
    private static int flowState;

    // Internal reference to the current SSL Pinner.
    private SSLPinner pinner;

    // Keeps track of all the attached listeners.
    private final List<WrongSSLCertificateListener> wrongCertListeners = new LinkedList<WrongSSLCertificateListener>();


    /**
     * Static accessor that gives RequestInterceptor the live listener list rather than a copy, so
     * add and remove calls affect later requests.
     */
    static List<WrongSSLCertificateListener> getListeners(SSLPinningSystemWebViewClient client)
    {
        // The parity of the sum picks the branch. Starting from flowState 0, step is 113, which is
        // odd, so flowCounter becomes 113. The second step is then 113+55=168, so flowState
        // becomes 40.
        int step = flowState + 0x71;
        flowCounter = step % 128;
        boolean even = step % 2 == 0;
        List<WrongSSLCertificateListener> listeners = client.wrongCertListeners;
        if (even) {
            int trap = 37 / 0;
        }
        step = flowCounter + 0x37;
        flowState = step % 128;
        if (step % 2 != 0) {
            ((SSLPinningSystemWebViewClient) null).hashCodeSuper();
        }
        return listeners;
    }


    /**
     * Same counter pattern as getListeners, returning the pinner that was fixed at construction.
     */
    static SSLPinner getPinner(SSLPinningSystemWebViewClient client)
    {
        int step = flowState + 0x4d;
        flowCounter = step % 128;
        boolean even = step % 2 == 0;
        SSLPinner sslPinner = client.pinner;
        if (even) {
            ((SSLPinningSystemWebViewClient) null).hashCodeSuper();
        }
        step = flowState + 21;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            ((SSLPinningSystemWebViewClient) null).hashCodeSuper();
        }
        return sslPinner;
    }


    /**
     * Create a new SSLPinningSystemWebViewClient component that verifies
     * resources loaded into the WebView against a set of pinned keys given
     * by resource IDs.
     * @param webViewEngine     The SystemWebViewEngine that this web client
     *                          is subscribed to.
     * @param pinnedKeys        A set of resource IDs of the pinned keys.
     */
    public SSLPinningSystemWebViewClient(SystemWebViewEngine webViewEngine, int[] pinnedKeys)
    {
        // Chains to the trust-manager constructor, so the SSLPinner is created in one place.
        this(webViewEngine, new PublicKeyTrustManager(pinnedKeys));
    }


    /**
     * Create a new SSLPinningSystemWebViewClient component that verifies
     * resources loaded into the WebView against a set of pinned keys.
     * @param webViewEngine     The SystemWebViewEngine that this web client
     *                          is subscribed to.
     * @param pinnedKeys        A set of pinned keys.
     */
    public SSLPinningSystemWebViewClient(SystemWebViewEngine webViewEngine, String[] pinnedKeys)
    {
        // String-key variant; like the resource-ID form, it only chains to the trust-manager
        // constructor.
        this(webViewEngine, new PublicKeyTrustManager(pinnedKeys));
    }


    /**
     * Create a new SSLPinningSystemWebViewClient component that verifies
     * resources loaded into the WebView against a custom PublicKeyTrustManager.
     * @param webViewEngine     The SystemWebViewEngine that this web client
     *                          is subscribed to.
     * @param trustManager      A custom PublicKeyTrustManager instance.
     */
    public SSLPinningSystemWebViewClient(SystemWebViewEngine webViewEngine, PublicKeyTrustManager trustManager)
    {
        super(webViewEngine);

        // Assigned only here, so every request handled by this client uses the same SSLPinner and
        // trust manager.
        this.pinner = new SSLPinner(trustManager);
    }


    //
    // Public API.
    //

    /**
     * Add an unpinned certificate listener.
     * @param listener The WrongCertificateListener to be added.
     */
    public void addWrongCertificateListener(WrongSSLCertificateListener listener)
    {
        int step = flowState + 79;
        flowCounter = step % 128;
        // LinkedList accepts duplicates, so adding the same listener twice registers it twice.
        this.wrongCertListeners.add(listener);
        if (step % 2 == 0) {
            ((SSLPinningSystemWebViewClient) null).hashCodeSuper();
        }
    }


    /**
     * Remove an unpinned certificate listener.
     * @param listener The WrongCertificateListener to be removed.
     */
    public void removeWrongCertificateListener(WrongSSLCertificateListener listener)
    {
        flowState = (flowCounter + 0xd) % 128;
        // List.remove drops only the first equal entry. A listener added twice therefore stays
        // registered once, and removing one that was never added changes nothing.
        this.wrongCertListeners.remove(listener);
        flowState = (flowCounter + 0x49) % 128;
    }


    /**
     * Older entry point that only sees the URL string, so pinned fetches from here pass null for
     * the method and headers to d.d.
     */
    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        int step = flowCounter + 3;
        flowState = step % 128;
        boolean pinned;
        // Both branches build a key and a shift from platform calls and decode a prefix to test
        // the URL against. Only the counter's parity decides which branch runs.
        if (step % 2 != 0) {
            char key = (char) (Color.argb(1, 1, 1, 1) * 62417);
            float fraction = TypedValue.complexToFraction(1, 1.0F, 0.0F);
            pinned = url.startsWith(decode(key, "",
                    1776264438 >>> (fraction > 2.0F ? 1 : fraction == 2.0F ? 0 : -1), "", ""));
        } else {
            char key = (char) (62417 + Color.argb(0, 0, 0, 0));
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int sign = fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1;
            pinned = url.startsWith(decode(key, "", sign + 0x69dfa4f6, "", ""));
        }

        // When the URL matches, d.d's result is returned as is, even if it is null, so the
        // superclass is never consulted for that URL.
        if (pinned) {
            // Verify remote content.
            WebResourceResponse wrr = d.d(Uri.parse(url), null, null, pinner, wrongCertListeners);
            step = flowState + 83;
            flowCounter = step % 128;
            if (step % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return wrr;
        }

        // Non-matching URLs get the default engine handling.
        WebResourceResponse wrr = super.shouldInterceptRequest(webView, url);
        step = flowState + 81;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            int trap = 79 / 0;
        }
        return wrr;
    }

    /**
     * Newer entry point, where the request's method and headers are available and are forwarded
     * with the pinned fetch.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        int step = flowState + 9;
        flowCounter = step % 128;
        // Below Lollipop the method returns null, which lets the WebView load the resource itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        step = flowCounter + 0x35;
        flowState = step % 128;
        // Verify remote content.
        WebResourceResponse wrr = RequestInterceptor.handleRequest(this, request);

        // A null means either the scheme did not match or the pinned fetch returned null. Unlike
        // the string overload, both cases fall through to the superclass here.
        if (wrr == null) {
            step = flowState + 0x3d;
            flowCounter = step % 128;
            boolean even = step % 2 == 0;
            WebResourceResponse fallback = super.shouldInterceptRequest(webView, request);
            if (even) {
                int trap = 40 / 0;
            }
            return fallback;
        }

        step = flowState + 59;
        flowCounter = step % 128;
        return wrr;
    }

    /**
     * Clones keyText and ivText into working arrays, XORs the first key char with keyMask and adds
     * ivShift to the third IV char. It then fills a result as long as data, calling e.a with the
     * streams and the index before computing each output char. Which of the two per-char formulas
     * runs, and whether the index advances by 1 or 42, depends on the parity of the shared
     * counter.
     */
    private static String decode(char keyMask, String data, int ivShift, String ivText, String keyText) {
        char[] keyChars = null;
        if (keyText != null) {
            keyChars = keyText.toCharArray();
            flowCounter = (flowState + 1) % 128;
        }
        char[] ivChars = ivText != null ? ivText.toCharArray() : null;
        char[] dataChars = null;
        if (data != null) {
            dataChars = data.toCharArray();
            flowState = (flowCounter + 41) % 128;
        }

        char[] keyStream = keyChars.clone();
        char[] ivStream = ivChars.clone();
        keyStream[0] = (char) (keyMask ^ keyStream[0]);
        ivStream[2] += (char) ivShift;

        int length = dataChars.length;
        char[] result = new char[length];
        int index = 0;
        while (index < length) {
            int step = flowState + 89;
            flowCounter = step % 128;
            if (step % 2 == 0) {
                e.a(keyStream, ivStream, index);
                result[index] = (char) (((dataChars[index] & keyStream[index * 5 >> 4]) * cipherMask + cipherKey) / cipherChar);
                index += 42;
                continue;
            }
            e.a(keyStream, ivStream, index);
            result[index] = (char) (dataChars[index] ^ keyStream[(index + 3) % 4] ^ cipherMask ^ cipherKey ^ cipherChar);
            index++;
        }
        return new String(result);
    }

    /**
     * Decides pinning for WebResourceRequest calls by comparing the URL scheme with a string built
     * by its own decode. Its step counters are separate from the outer class's counters.
     */
    static final class RequestInterceptor {
        private static int keyOffset = 1790876039;
        private static short[] shortKeys;
        private static int charOffset = 37;
        private static int stepCounter;
        private static int cursor = 1;
        private static byte[] byteKeys = {};
        private static int xorSeed = -905314065;

        static WebResourceResponse handleRequest(SSLPinningSystemWebViewClient client, WebResourceRequest request) {
            int step = stepCounter + 0x19;
            cursor = step % 128;
            String scheme = request.getUrl().getScheme();
            // These platform readings exist only to form decode's arguments; nothing else uses
            // them.
            float minVolume = AudioTrack.getMinVolume();
            short keyBias = (short) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 53);
            int keyIndex = -1790876039 - (ViewConfiguration.getEdgeSlop() >> 16);
            byte keyMask = (byte) (android.os.Process.myPid() >> 22);
            int slopShift = -(ViewConfiguration.getEdgeSlop() >> 16);
            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
            if (scheme.equals(decode(keyBias, keyIndex, keyMask, slopShift + 0x35f5ff79,
                    -32 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)))) {
                step = stepCounter + 1;
                cursor = step % 128;
                // The fetch receives the request's URL, method and headers together with the
                // client's pinner and live listener list.
                WebResourceResponse wrr = d.d(request.getUrl(), request.getMethod(), request.getRequestHeaders(),
                        SSLPinningSystemWebViewClient.getPinner(client),
                        SSLPinningSystemWebViewClient.getListeners(client));
                if (step % 2 == 0) {
                    int trap = 26 / 0;
                }
                return wrr;
            }
            step = cursor + 79;
            stepCounter = step % 128;
            // A null tells the caller to use the superclass handling.
            return null;
        }

        /**
         * Builds the result one char at a time. The first char is first plus xorSeed, and each
         * later char adds a masked, biased table entry to the previous char while tableIndex moves
         * downward. The length is lengthSeed plus charOffset, unless that sum is -1, in which case
         * it is read from a table at keyOffset plus index.
         */
        private static String decode(short bias, int index, byte mask, int first, int lengthSeed) {
            StringBuilder sb = new StringBuilder();
            int length = lengthSeed + charOffset;
            int position = 1;
            boolean lengthFromTable = length == -1;
            // byteKeys takes precedence whenever it is non-null; shortKeys is read only when
            // byteKeys is null.
            if (lengthFromTable) {
                if (byteKeys == null) {
                    length = (short) (shortKeys[keyOffset + index] + charOffset);
                } else {
                    length = (byte) (byteKeys[keyOffset + index] + charOffset);
                }
            }
            // A length of zero or less skips the loop and yields an empty string.
            if (length > 0) {
                int step = cursor + 41;
                stepCounter = step % 128;
                // Start index for the downward walk. It gains one extra position when the length
                // itself came from the table.
                int next = index + length - 2 + keyOffset;
                int extra;
                if (!lengthFromTable) {
                    extra = 0;
                } else {
                    step = cursor + 79;
                    stepCounter = step % 128;
                    extra = 1;
                }
                int tableIndex = next + extra;
                char current = (char) (first + xorSeed);
                sb.append(current);
                step = cursor + 95;
                stepCounter = step % 128;
                // Each iteration consumes one table entry and appends one char, so the output has
                // exactly length chars.
                for (; position < length; position++) {
                    step = stepCounter + 27;
                    cursor = step % 128;
                    if (step % 2 == 0) {
                        int trap = 45 / 0;
                    }
                    if (byteKeys == null) {
                        current += (short) (shortKeys[tableIndex] + bias) ^ mask;
                    } else {
                        current += (byte) (byteKeys[tableIndex] + bias) ^ mask;
                        step = stepCounter + 53;
                        cursor = step % 128;
                    }
                    tableIndex--;
                    sb.append(current);
                }
            }
            return sb.toString();
        }
    }

    /**
     * Returns the superclass hash code, bypassing any override in this class.
     */
    private int hashCodeSuper() {
        return super.hashCode();
    }
}
