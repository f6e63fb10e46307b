/*
 * Downloads an update APK in the background when started with the extras "appname" and "appurl".
 * onStartCommand shows a toast and starts a worker thread that calls downLoad into
 * AppConfig.getFullExportDir() + appName + ".apk", then posts the outcome to the main thread
 * through mHandler. On success it shows a toast and broadcasts app_down_load_finish. Either way it
 * calls stopSelf with that request's startId, so the service stops only if no newer start has
 * arrived. A null intent ends the request at once.
 */
package com.priletor.remind.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.priletor.remind.AppConfig;
import com.priletor.remind.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App更新下载服务（action app_update_intent）：把 appurl 下载到导出目录，完成后广播 app_down_load_finish
 */
public class UpdateService extends Service {

    /**
     * Bound to the main looper so the toast and the broadcast after a download run on the UI
     * thread, not on the worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Without an intent there are no extras to download, so this start request ends here.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String appName = intent.getStringExtra("appname");
        final String appUrl = intent.getStringExtra("appurl");
        ToastUtil.ShowText("开始下载" + appName);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // No separator is added between the directory and the name, so the directory
                // string must end with one; e.g. ".../export/" and "Remind" give
                // ".../export/Remind.apk".
                File file = new File(AppConfig.getFullExportDir() + appName + ".apk");
                final boolean ok = downLoad(appUrl, file);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            ToastUtil.ShowText(appName + "下载完成");
                            sendBroadcast(new Intent("app_down_load_finish"));
                        } else {
                            ToastUtil.ShowText("下载失败，请稍后重试");
                        }
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Streams appUrl into file in 8 KB chunks and returns true only when the response is 200 and
     * the read loop reaches end of stream. Any exception, including a 10-second connect or read
     * timeout, returns false. The connection is always disconnected in finally.
     */
    private boolean downLoad(String appUrl, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(appUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any non-200 status returns before the output file is opened, so no file is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
