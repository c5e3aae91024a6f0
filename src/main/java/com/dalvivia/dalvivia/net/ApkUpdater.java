/*
 * Started with a "url" extra, the service downloads on its own thread into the app's external
 * files directory as dalvivia.apk, then opens the file with the package-archive MIME type.
 * Progress broadcasts carry a "type" extra of "init" with the content length, "update" with the
 * running byte total, or "end" with 0. The thread calls stopSelf once download returns.
 */
package com.dalvivia.dalvivia.net;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.dalvivia.dalvivia.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK ("url" extra), broadcasting "update_progress" for UpdateProgressManager,
 * then starts its install.
 */
public class ApkUpdater extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra("url");
        // The network transfer runs off the main thread, where Android forbids network access, so
        // onStartCommand returns at once.
        new Thread() {
            @Override
            public void run() {
                download(url);
                // Stops the service after download returns, whether or not the download succeeded.
                stopSelf();
            }
        }.start();
        // START_NOT_STICKY: if the process is killed, the system does not restart the service with
        // a null intent.
        return START_NOT_STICKY;
    }

    private void download(String url) {
        String directory = getExternalFilesDir(null).getPath();
        String fileName = directory + "/dalvivia.apk";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength gives -1 when the server sends no length, and that value goes out
            // as the "init" total.
            sendProgress("init", conn.getContentLength());
            Utils.createFile(fileName, directory);
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(fileName);
            byte[] buffer = new byte[8192];
            int len, done = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // One broadcast per read; if every read fills the 8192-byte buffer, a 20000-byte
                // file gives updates of 8192, 16384 and 20000.
                sendProgress("update", done);
            }
            out.close();
            in.close();
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
            // NEW_TASK is required because a Service has no activity task to start into.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sent after success and after an IOException alike, so receivers learn the transfer is
        // over in both cases.
        sendProgress("end", 0);
    }

    private void sendProgress(String type, int data) {
        Intent intent = new Intent("update_progress");
        intent.putExtra("type", type);
        intent.putExtra("data", data);
        sendBroadcast(intent);
    }
}
