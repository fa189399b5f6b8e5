/*
 * Reads download_link from the intent's bundle and streams the file into update.apk in the cache
 * directory on a background thread, posting progress to the main thread as bytes arrive. When the
 * file is complete it opens the package installer through a FileProvider URI. Any exception during
 * the download shows the failure text and leaves the screen open.
 */
package com.zaldenia.sdk.model.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version from the bundle's download_link and hands it to the installer.
 */
public class UpdateDownloadActivity extends CommonActivity<CommonPresenter> {
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * Bound to the main looper; every view update from the download thread goes through it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_update_download;
    }

    @Override
    public void baseInit() {
        progressBar = findViewById(R.id.update_progress);
        statusText = findViewById(R.id.update_status);
        statusText.setText(R.string.sp_update_downloading);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The intent must carry the bundle. A missing link fails inside the download thread
        // instead and shows the failure text.
        final String link = bundle.getString("download_link");
        // The same cache file is overwritten on every download.
        final File apk = new File(getCacheDir(), "update.apk");
        new Thread(() -> {
            try {
                download(link, apk);
                // Install is posted only after download returns, that is, after the whole file is
                // written and the streams are closed.
                mainHandler.post(() -> install(apk));
            } catch (Exception e) {
                mainHandler.post(() -> statusText.setText(R.string.sp_update_download_failed));
            }
        }).start();
    }

    private void download(String link, File target) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
            // getContentLength is -1 when the server sends no length; progress then stays at 0
            // until install sets 100.
            int total = connection.getContentLength();
            byte[] buffer = new byte[8192];
            int read;
            int done = 0;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                done += read;
                // Example: 3000 of 12000 bytes read gives 3000 * 100 / 12000 = 25.
                final int percent = total > 0 ? done * 100 / total : 0;
                mainHandler.post(() -> progressBar.setProgress(percent));
            }
        } finally {
            connection.disconnect();
        }
    }

    private void install(File apk) {
        progressBar.setProgress(100);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile throws unless a provider with this authority is declared and its paths
        // cover the cache directory.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        intent.setDataAndType(uri, APK_TYPE);
        // NEW_TASK starts the installer as its own task, and the read grant lets it open the
        // content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }
}
