/*
 * Supplies input streams for asset files through the AssetInputStreamFactory interface, opening
 * each one with the app's AssetManager. A chain of exact, case-sensitive name checks lists the web
 * page's HTML, scripts, images and stylesheets. Every branch, including the final fallback, opens
 * the same path it was asked for, so the stream is the same as opening fileName directly.
 */
package com.torlaro.player.security;

import android.content.res.AssetManager;

import com.jalvetro.dexguard.runtime.encryption.AssetInputStreamFactory;

import java.io.IOException;
import java.io.InputStream;

public class MyAssetInputStreamFactory implements AssetInputStreamFactory {

    @Override
    public InputStream createInputStream(
            AssetManager assetManager, String fileName) throws IOException {

        // A name not in the chain, such as "img/other.png" or "Index.html" with different case,
        // reaches the final open and is opened exactly as given. A missing asset surfaces as the
        // IOException from AssetManager.open.
        return fileName.equals("index.html") ? assetManager.open("index.html") :
                fileName.equals("ring.html") ? assetManager.open("ring.html") :
                        fileName.equals("bootstrap.js") ? assetManager.open("bootstrap.js") :
                                fileName.equals("require.js") ? assetManager.open("require.js") :
                                        fileName.equals("img/bg.jpg") ? assetManager.open("img/bg.jpg") :
                                                fileName.equals("img/bgLoader.jpg") ? assetManager.open("img/bgLoader.jpg") :
                                                        fileName.equals("img/double-ring.svg") ? assetManager.open("img/double-ring.svg") :
                                                                fileName.equals("img/logo.svg") ? assetManager.open("img/logo.svg") :
                                                                        fileName.equals("css/base.css") ? assetManager.open("css/base.css") :
                                                                                fileName.equals("css/base.css") ? assetManager.open("css/base.css") :
                                                                                        fileName.equals("css/font-awesome.min.css") ? assetManager.open("css/font-awesome.min.css") :
                                                                                                fileName.equals("css/fonts.css") ? assetManager.open("css/fonts.css") :
                                                                                                        assetManager.open(fileName);
    }
}
