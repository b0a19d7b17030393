/*
 * Downloads a package archive from a given URL into the app's external files Download folder. Once
 * that exact download succeeds, it opens the system installer for the file and finishes the
 * activity. enqueueDownload builds the request, registers a completion receiver through
 * showInstallOption, then enqueues the request and stores the id that the receiver checks.
 */
package com.torlaro.player;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.torlaro.player.activity.MainActivity;

import java.io.File;

/**
 * Use one instance per download. Each receiver reads this object's current downloadId, so a second
 * enqueue on the same instance makes an earlier receiver ignore its own download.
 */
public class DownloadController {

    private static String FILE_NAME = "Nanomidplayer.apk";
    private static String FILE_BASE_PATH = "file://";
    private static String MIME_TYPE = "application/vnd.android.package-archive";
    private static String PROVIDER_PATH = ".provider";
    private static String APP_INSTALL_PATH = "\"application/vnd.android.package-archive\"";

    private Context context;
    private String url;
    private long downloadId;

    public DownloadController(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void enqueueDownload() {
        // The app's own folder, not the shared Download folder that other apps can write.
        String destination = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/";
        destination += FILE_NAME;

        // setDestinationUri takes a file: URI. The same path string is used again later to find
        // the finished file.
        final Uri uri = Uri.parse(FILE_BASE_PATH + destination);

        File file = new File(destination);
        if (file.exists())
            file.delete();

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        request.setMimeType(MIME_TYPE);
        request.setTitle(context.getString(R.string.title_file_download));
        request.setDescription(context.getString(R.string.downloading));
        request.setDestinationUri(uri);

        // The receiver is registered before enqueue, so the completion broadcast cannot be missed.
        // It reads downloadId only when a broadcast arrives, and by then the next line has set it.
        showInstallOption(destination, uri);
        downloadId = downloadManager.enqueue(request);
        Toast.makeText(context, context.getString(R.string.downloading), Toast.LENGTH_LONG).show();
    }

    private void showInstallOption(final String destination, final Uri uri) {
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only this download's end counts, and only a successful one is installed.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
                    return;
                Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId));
                // moveToFirst is false when the download no longer exists, and that case counts as
                // a failure.
                boolean successful = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                cursor.close();
                if (!successful) {
                    context.unregisterReceiver(this);
                    return;
                }
                Uri contentUri = Uri.fromFile(new File(destination));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android N on, passing a file: URI to another app throws
                    // FileUriExposedException, so a FileProvider content URI is used. Its
                    // authority, the application id plus ".provider", must match a provider the
                    // app declares.
                    contentUri = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + PROVIDER_PATH, new File(destination));
                }
                Intent install = new Intent(Intent.ACTION_VIEW, contentUri);
                install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                // setDataAndType sets both parts together, because setting the type on its own
                // would clear the URI.
                install.setDataAndType(contentUri, MIME_TYPE);
                // setFlags replaces all earlier flags, so the read grant must be added after it.
                // The installer needs that grant to open the content URI.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                context.startActivity(install);

                // The context passed to onReceive is the one the receiver was registered on, so
                // the cast below requires the controller's context to be a MainActivity.
                context.unregisterReceiver(this);
                ((MainActivity) context).finish();
            }
        };
        context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
