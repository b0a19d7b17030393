package com.jalvetro.dexguard.runtime.net;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.jalvetro.dexguard.runtime.CharCipher;
import com.jalvetro.dexguard.runtime.encryption.AssetInputStreamFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * This {@link SystemWebViewClient} is a drop-in replacement for the {@link SystemWebViewClient}
 * that will ensure the server's SSL certificates match the expected ones (by public key pinning)
 * when a {@link org.apache.cordova.engine.SystemWebViewEngine} resource is loaded.
 *
 * The SystemWebViewClient also contains support for encrypted (or at least obfuscated) resources.
 * A file is "secure-loaded" if its local URL starts with the specified asset prefix.
 */
public class SSLPinningEncryptedSystemWebViewClient extends SystemWebViewClient
{
    /* Branch counters; for some parities the checks below deliberately raise runtime exceptions. */
    private static int                  branchState = 1;
    private static int                  branchIndex;

    /* Key parts used when decoding strings. */
    private static long                 keyLong;
    private static int                  keyInt;
    private static char                 keyChar = '\ucc26';

    /* The asset manager to use if the URL matches the prefix. */
    private AssetManager                assetManager;

    private final SSLPinner pinner;

    private String                      assetPrefix;
    private AssetInputStreamFactory     inputStreamFactory;

    /* A list of WrongSSLCertificateListeners, which will be notified as soon as a connection attempt was made
       that didn't match the expected certificates. */
    private final List<WrongSSLCertificateListener> wrongCertificateListeners;

    static WebResourceResponse assetResponseOf(SSLPinningEncryptedSystemWebViewClient client, String url)
    {
        int counter = branchIndex + 5;
        branchState = counter % 128;
        WebResourceResponse response = client.loadAssetResponse(url);
        if (counter % 2 == 0)
        {
            int unused = ((Object[]) null).length;
        }
        return response;
    }

    static List assetListenersOf(SSLPinningEncryptedSystemWebViewClient client)
    {
        int counter = branchIndex + 0x11;
        branchState = counter % 128;
        List<WrongSSLCertificateListener> listeners = client.wrongCertificateListeners;
        if (counter % 2 == 0)
        {
            ((SSLPinningEncryptedSystemWebViewClient) null).superHashCode();
        }
        return listeners;
    }

    static String assetPrefixOf(SSLPinningEncryptedSystemWebViewClient client)
    {
        int counter = branchIndex + 0x77;
        branchState = counter % 128;
        String prefix = client.assetPrefix;
        if (counter % 2 == 0)
        {
            int unused = 19 / 0;
        }
        int nextCounter = branchIndex + 0x4f;
        branchState = nextCounter % 128;
        if (nextCounter % 2 == 0)
        {
            ((SSLPinningEncryptedSystemWebViewClient) null).superHashCode();
        }
        return prefix;
    }

    static SSLPinner pinnerOf(SSLPinningEncryptedSystemWebViewClient client)
    {
        int counter = branchIndex + 0x5f;
        branchState = counter % 128;
        SSLPinner clientPinner = client.pinner;
        if (counter % 2 == 0)
        {
            int unused = 62 / 0;
        }
        return clientPinner;
    }

    /**
     * Constructor taking the engine, an asset manager, an asset URL prefix and the array of hashes.
     * If the given local URL starts with assetPrefix, assets will be loaded instead of doing a web request.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine, AssetManager assetManager, String assetPrefix, int[] publicKeyHashes)
    {
        this(engine, assetManager, assetPrefix, new PublicKeyTrustManager(publicKeyHashes));
    }

    /**
     * Constructor taking the engine, an asset manager, an asset URL prefix and a custom input stream factory
     * on top of the array of hashes. If the given local URL starts with assetPrefix, assets will be loaded
     * instead of doing a web request.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine, AssetManager assetManager, String assetPrefix, AssetInputStreamFactory inputStreamFactory, int[] publicKeyHashes)
    {
        this(engine, assetManager, assetPrefix, inputStreamFactory, new PublicKeyTrustManager(publicKeyHashes));
    }

    /**
     * Constructor taking the engine, an asset manager, an asset URL prefix and the array of fingerprints.
     * If the given local URL starts with assetPrefix, assets will be loaded instead of doing a web request.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine, AssetManager assetManager, String assetPrefix, String[] fingerprints)
    {
        this(engine, assetManager, assetPrefix, new PublicKeyTrustManager(fingerprints));
    }

    /**
     * Constructor taking the engine, an asset manager, an asset URL prefix and a custom input stream factory
     * on top of the array of fingerprints. If the given local URL starts with assetPrefix, assets will be
     * loaded instead of doing a web request.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine, AssetManager assetManager, String assetPrefix, AssetInputStreamFactory inputStreamFactory, String[] fingerprints)
    {
        this(engine, assetManager, assetPrefix, inputStreamFactory, new PublicKeyTrustManager(fingerprints));
    }

    /**
     * Constructor taking the engine, an asset manager, an asset URL prefix and the {@link PublicKeyTrustManager}
     * instance. If the given local URL starts with assetPrefix, assets will be loaded instead of doing a web request.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine, AssetManager assetManager, String assetPrefix, PublicKeyTrustManager trustManager)
    {
        this(engine, assetManager, assetPrefix, new DefaultAssetInputStreamFactory(), trustManager);
    }

    /**
     * Constructor taking the engine, an asset manager, an asset URL prefix, a custom input stream factory and the
     * {@link PublicKeyTrustManager} instance.
     * If the given local URL starts with assetPrefix, assets will be loaded instead of doing a web request.
     */
    public SSLPinningEncryptedSystemWebViewClient(SystemWebViewEngine engine, AssetManager assetManager, String assetPrefix, AssetInputStreamFactory inputStreamFactory, PublicKeyTrustManager trustManager)
    {
        super(engine);
        this.assetManager = assetManager;
        this.pinner       = new SSLPinner(trustManager);
        this.wrongCertificateListeners = new LinkedList<WrongSSLCertificateListener>();
        this.assetPrefix = assetPrefix;
        this.inputStreamFactory = inputStreamFactory;
    }

    public void addWrongCertificateListener(WrongSSLCertificateListener listener) {
        int counter = branchState + 17;
        branchIndex = counter % 128;
        this.wrongCertificateListeners.add(listener);
        int nextCounter = branchIndex + 0x71;
        branchState = nextCounter % 128;
        if (nextCounter % 2 == 0)
        {
            int unused = ((Object[]) null).length;
        }
    }

    public void removeWrongCertificateListener(WrongSSLCertificateListener listener) {
        int counter = branchState + 117;
        branchIndex = counter % 128;
        this.wrongCertificateListeners.remove(listener);
        int nextCounter = branchState + 75;
        branchIndex = nextCounter % 128;
        if (nextCounter % 2 != 0)
        {
            int unused = 25 / 0;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
        int counter = branchIndex + 0x47;
        branchState = counter % 128;

        // Matching URLs are loaded with certificate pinning.
        if (url.startsWith(decodeString((char) ((ViewConfiguration.getTouchSlop() >> 8) + 0xd258), "", TextUtils.lastIndexOf("", '0') + 0xadac4133, "", ""))) {
            int loadCounter = branchIndex + 0x63;
            branchState = loadCounter % 128;
            WebResourceResponse response = ResourceLoader.loadResource(
                Uri.parse(url),
                null, // method
                null, // request properties
                pinner,
                wrongCertificateListeners);
            int doneCounter = branchIndex + 0x3f;
            branchState = doneCounter % 128;
            return response;
        }

        // Check if the URL should be loaded from an asset.
        if (url.startsWith(this.assetPrefix))
        {
            int assetCounter = branchIndex + 117;
            branchState = assetCounter % 128;
            WebResourceResponse response = this.loadAssetResponse(url);
            if (assetCounter % 2 == 0)
            {
                ((SSLPinningEncryptedSystemWebViewClient) null).superHashCode();
            }
            int doneCounter = branchState + 5;
            branchIndex = doneCounter % 128;
            return response;
        }

        return super.shouldInterceptRequest(view, url);
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
    {
        int counter = branchState + 111;
        branchIndex = counter % 128;

        if (Build.VERSION.SDK_INT >= 21)
        {
            int interceptCounter = branchState + 53;
            branchIndex = interceptCounter % 128;

            // Try to intercept the request at a higher level.
            WebResourceResponse response = RequestInterceptor.interceptRequest(this,
                                                                               request);
            if (response != null)
            {
                int doneCounter = branchIndex + 85;
                branchState = doneCounter % 128;
                return response;
            }

            int superCounter = branchIndex + 0x6d;
            branchState = superCounter % 128;
            WebResourceResponse superResponse = super.shouldInterceptRequest(view, request);
            int doneCounter = branchIndex + 9;
            branchState = doneCounter % 128;
            if (doneCounter % 2 == 0)
            {
                int unused = 82 / 0;
            }
            return superResponse;
        }

        // Older platforms don't intercept these requests.
        int nullCounter = branchIndex + 0x77;
        branchState = nullCounter % 128;
        if (nullCounter % 2 == 0)
        {
            int unused = ((Object[]) null).length;
        }
        return null;
    }


    // Loads an asset response; also used by RequestInterceptor.

    private WebResourceResponse loadAssetResponse(String url)
    {
        int counter = branchState + 0x21;
        branchIndex = counter % 128;

        // Load the asset manually.
        MimeTypeMap map       = MimeTypeMap.getSingleton();
        String      assetName = url.substring(assetPrefix.length());
        String      mimeType;
        if (assetName.lastIndexOf('.') < 0)
        {
            mimeType = null;
        }
        else
        {
            int extensionCounter = branchIndex + 0x5d;
            branchState = extensionCounter % 128;
            int extensionStart = extensionCounter % 2 == 0 ?
                assetName.lastIndexOf('g') :
                assetName.lastIndexOf('.') + 1;
            mimeType = map.getMimeTypeFromExtension(assetName.substring(extensionStart));
        }

        // Create the web response.
        WebResourceResponse response;
        try
        {
            InputStream stream = inputStreamFactory.createInputStream(assetManager, assetName);
            response = new WebResourceResponse(mimeType, decodeString((char) (0xaf82 - (ViewConfiguration.getPressedStateDuration() >> 16)), "", (ViewConfiguration.getTouchSlop() >> 8) - 459458423, "", ""), stream);
        }
        catch (IOException e) { return null; }

        int doneCounter = branchState + 0x51;
        branchIndex = doneCounter % 128;
        if (doneCounter % 2 != 0)
        {
            int unused = ((Object[]) null).length;
        }
        return response;
    }


    private static String decodeString(char seed, String data, int keyAdjust, String keySource, String stateSource)
    {
        int counter = branchState + 113;
        branchIndex = counter % 128;
        if (counter % 2 != 0)
        {
            int unused = ((Object[]) null).length;
        }

        char[] state = null;
        if (stateSource != null)
        {
            state = stateSource.toCharArray();
            int nextCounter = branchIndex + 125;
            branchState = nextCounter % 128;
        }
        char[] key   = keySource != null ? keySource.toCharArray() : null;
        char[] chars = data != null ? data.toCharArray() : null;

        char[] stateCopy = state.clone();
        char[] keyCopy   = key.clone();
        stateCopy[0] = (char) (seed ^ stateCopy[0]);
        keyCopy[2] += (char) keyAdjust;

        int length = chars.length;
        char[] result = new char[length];
        for (int index = 0; index < length; index++)
        {
            CharCipher.step(stateCopy, keyCopy, index);
            result[index] = (char) (chars[index] ^ stateCopy[(index + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }
        return new String(result);
    }


    /**
     * This helper class contains helper methods for the {@link SSLPinningEncryptedSystemWebViewClient}
     * to intercept the request at a higher level than the shouldInterceptRequest calls above.
     */
    static final class RequestInterceptor
    {
        private static byte[]  byteTable  = {};
        private static short[] shortTable;
        private static int     offset     = -444319766;
        private static int     addend     = 92;
        private static int     charBase   = -1980425242;
        private static int     state;
        private static int     indexState = 1;

        /**
         * Loads requests with the pinned scheme through the SSL pinner and asset requests from the assets.
         * Otherwise, it returns null and the request can be dealt with directly.
         */
        static WebResourceResponse interceptRequest(SSLPinningEncryptedSystemWebViewClient client,
                                                    WebResourceRequest request)
        {
            int counter = state + 0x69;
            indexState = counter % 128;

            if (request.
                getUrl().
                getScheme().
                equals(decryptString((short) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 0x53), 444319766 - Color.red(0), (byte) (11 - Color.argb(0, 0, 0, 0)), (ViewConfiguration.getLongPressTimeout() >> 16) + 0x760ae482, View.MeasureSpec.getMode(0) - 93)))
            {
                int loadCounter = state + 0x61;
                indexState = loadCounter % 128;
                return ResourceLoader.loadResource(
                    request.getUrl(),
                    request.getMethod(),
                    request.getRequestHeaders(),
                    SSLPinningEncryptedSystemWebViewClient.pinnerOf(client),
                    SSLPinningEncryptedSystemWebViewClient.assetListenersOf(client));
            }

            // Check for asset requests (encrypted).
            if (request.
                getUrl().
                toString().
                startsWith(SSLPinningEncryptedSystemWebViewClient.assetPrefixOf(client))) {
                int assetCounter = indexState + 1;
                state = assetCounter % 128;
                WebResourceResponse response = SSLPinningEncryptedSystemWebViewClient.
                    assetResponseOf(client,
                                    request.
                                        getUrl().
                                        toString());
                if (assetCounter % 2 != 0)
                {
                    int unused = ((Object[]) null).length;
                }
                return response;
            }
            else {
                // Other requests are not intercepted.
                int nullCounter = indexState + 0x19;
                state = nullCounter % 128;
                return null;
            }
        }

        private static String decryptString(short delta, int index, byte xor, int first, int length)
        {
            StringBuilder sb = new StringBuilder();
            int count = length + addend;
            int adjust = 0;

            // A count of -1 means the length is read from the table.
            boolean fromTable = count == -1;
            if (fromTable)
            {
                int tableCounter = indexState + 119;
                state = tableCounter % 128;
                if (byteTable == null)
                {
                    count = (short) (shortTable[offset + index] + addend);
                }
                else
                {
                    count = (byte) (byteTable[offset + index] + addend);
                }
            }

            if (count > 0)
            {
                int countCounter = state + 121;
                indexState = countCounter % 128;
                int position = index + count - 2 + offset;
                if (fromTable)
                {
                    int adjustCounter = indexState + 87;
                    state = adjustCounter % 128;
                    adjust = 1;
                }
                position += adjust;

                char value = (char) (first + charBase);
                sb.append(value);
                for (int i = 1; i < count; i++)
                {
                    short step;
                    if (byteTable != null)
                    {
                        step = (byte) (byteTable[position] + delta);
                    }
                    else
                    {
                        step = (short) (shortTable[position] + delta);
                    }
                    position--;
                    value += step ^ xor;
                    sb.append(value);
                }
            }
            return sb.toString();
        }
    }


    /**
     * This class contains default implementation for the AssetInputStreamFactory
     * if a custom input stream factory isn't provided to the
     * {@link SSLPinningEncryptedSystemWebViewClient} by the developer.
     */
    static final class DefaultAssetInputStreamFactory implements AssetInputStreamFactory
    {
        private static int readIndex;
        private static int readState = 1;

        @Override
        public final InputStream createInputStream(AssetManager assetManager, String assetName) throws IOException
        {
            int counter = readIndex + 9;
            readState = counter % 128;
            InputStream stream = assetManager.open(assetName);
            int nextCounter = readIndex + 0x3d;
            readState = nextCounter % 128;
            return stream;
        }
    }


    private int superHashCode()
    {
        return super.hashCode();
    }
}
