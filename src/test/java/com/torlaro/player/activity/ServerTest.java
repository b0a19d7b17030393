/*
 * Drives MainActivity under Robolectric through AppRun and checks how it reacts to the server. The
 * startup config fetch and the login both fail with a message starting "pins must start with", and
 * both failures are logged under the activity's tag. An onConfig with a high enough androidInfo
 * versionCode queues an APK download, and the completion broadcast for that download decides
 * whether an install starts. PageRecorder.SCRIPTS collects the JavaScript URLs sent to the page.
 * The two helpers at the bottom build configs from JSON and deliver DOWNLOAD_COMPLETE to the
 * registered receivers by hand.
 */
package com.torlaro.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;
import com.torlaro.player.AppRun;
import com.torlaro.player.PageRecorder;
import com.torlaro.player.model.config.ConfigBoot;
import com.torlaro.player.remote.TorlaroService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /**
     * Logs are read under MainActivity's fully qualified class name, so the assertions see only
     * entries written with exactly that tag.
     */
    private static final String TAG = MainActivity.class.getName();

    @Test
    public void configFetchRefusedByThePinnerStartsThePageWithAnEmptyConfig() {
        AppRun.start();

        // Index 0 assumes the config failure is the first entry under this tag once start returns;
        // the login failure read in the last test comes second.
        assertEquals("Config fetch failed", ShadowLog.getLogsForTag(TAG).get(0).msg);
        assertTrue(ShadowLog.getLogsForTag(TAG).get(0).throwable.getMessage().startsWith("pins must start with"));
        // Even after the fetch fails, the page gets configurationReady once, with an empty JSON
        // object, and no other script.
        assertEquals(Collections.singletonList("javascript:configurationReady({})"), PageRecorder.SCRIPTS);
    }

    @Test
    public void newerBuildInTheConfigIsDownloadedAndInstalled() {
        AppRun app = AppRun.start();
        DownloadManager downloadManager = (DownloadManager) app.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(downloadManager);

        // versionCode 19 queues nothing while 20 below queues one request, so for the test build
        // the update threshold lies between them; this call also sets TorlaroService's base URL
        // from api.url.
        app.activity.onConfig(config("{\"api\":{\"url\":\"https://api.vendor.example\"},\"androidInfo\":{\"url\":\"https://vendor.example/app.apk\",\"versionCode\":19}}"));
        assertEquals(0, downloads.getRequestCount());
        assertEquals("https://api.vendor.example", TorlaroService.getTorlaroService().getBaseUrl());

        // This config has no api block; only the download is checked after it, not whether the
        // base URL changes.
        app.activity.onConfig(config("{\"androidInfo\":{\"url\":\"https://vendor.example/app.apk\",\"versionCode\":20}}"));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("https://vendor.example/app.apk", shadowOf(request).getUri().toString());
        // Read by reflection from the request's mDestinationUri field; it must name
        // Nanomidplayer.apk in the app-specific Downloads directory.
        Uri destination = ReflectionHelpers.getField(request, "mDestinationUri");
        assertEquals(new File(app.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Nanomidplayer.apk").getPath(), destination.getPath());
        assertEquals("Downloading…", ShadowToast.getTextOfLatestToast());
        assertFalse(app.activity.isFinishing());

        // Another download's end is not this one.
        complete(app, shadowOf(request).getId() + 1);
        // Together with the next check, this shows that the receiver compares EXTRA_DOWNLOAD_ID
        // with its own request's id before acting.
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        assertFalse(app.activity.isFinishing());

        // The receiver's outcome follows this status: SUCCESSFUL leads to an install here, while
        // FAILED in the next test does not.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(app, shadowOf(request).getId());
        Intent install = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is offered through the app's content provider authority, not a raw file
        // path, and the activity finishes once the installer is started.
        assertEquals("com.torlaro.player.provider", install.getData().getAuthority());
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void failedDownloadIsNotInstalled() {
        AppRun app = AppRun.start();
        app.activity.onConfig(config("{\"androidInfo\":{\"url\":\"https://vendor.example/app.apk\",\"versionCode\":20}}"));
        DownloadManager.Request request = shadowOf((DownloadManager) app.activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);

        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        complete(app, shadowOf(request).getId());

        assertNull(shadowOf(app.activity).getNextStartedActivity());
        assertFalse(app.activity.isFinishing());
        // After a failed download no receiver for this action remains on the application, so a
        // later broadcast reaches nothing.
        assertTrue(shadowOf(app.activity.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }

    @Test
    public void loginStopsAtThePlayerClientsPinner() throws InterruptedException {
        AppRun app = AppRun.start();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(TAG);
        // The second entry arrives asynchronously, so this polls up to 100 times, 50 ms apart
        // (about 5 s); if it never comes, logs.get(1) below throws instead of the loop failing.
        for (int wait = 0; wait < 100 && logs.size() < 2; wait++) {
            Thread.sleep(50);
            logs = ShadowLog.getLogsForTag(TAG);
        }
        app.run(100);

        assertEquals("Login failed", logs.get(1).msg);
        assertTrue(logs.get(1).throwable.getMessage().startsWith("pins must start with"));
        // No script containing androidBridge.signal reached the page, so the failed login sent the
        // page no signal.
        assertFalse(PageRecorder.SCRIPTS.stream().anyMatch(script -> script.contains("androidBridge.signal")));
    }

    /** The platform hands a receiver the context that registered it. */
    private static void complete(AppRun app, long downloadId) {
        // Carries the id that receivers compare with their own request; test two passes id + 1 to
        // get a mismatch.
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId);
        // Receivers are called directly and synchronously, so assertions after complete see their
        // effects at once.
        for (BroadcastReceiver receiver : shadowOf(app.activity.getApplication()).getReceiversForIntent(complete)) {
            receiver.onReceive(app.activity, complete);
        }
    }

    private static ConfigBoot config(String json) {
        // Uses a plain Gson, so fields missing from the JSON, such as api in later configs, keep
        // whatever value ConfigBoot gets on construction.
        return new Gson().fromJson(json, ConfigBoot.class);
    }
}
