/*
 * Stand-in for the obfuscation runtime's asset stream factory, which no registry serves
 * (see README). Gives the stream of one asset to EncryptedWebViewClient.
 */
package com.jalvetro.dexguard.runtime.encryption;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public interface AssetInputStreamFactory {

    InputStream createInputStream(AssetManager assetManager, String fileName) throws IOException;
}
