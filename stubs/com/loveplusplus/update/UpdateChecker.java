/*
 * Working replacement for the update-check library, which is not served. It reads update.json
 * ({"versionCode":N,"url":"..."}) from the server named by the manifest's meta-data "server" and,
 * when N is above the app's versionCode, posts a notification that opens url.
 */
package com.loveplusplus.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class UpdateChecker {
    private static final int NOTIFICATION_ID = 1;

    public static void checkForNotification(Context context) {
        final Context app = context.getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                try {
                    PackageManager pm = app.getPackageManager();
                    String server = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("server");
                    InputStream in = new URL(server + "update.json").openStream();
                    JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    in.close();
                    if (json.getInt("versionCode") > pm.getPackageInfo(app.getPackageName(), 0).versionCode) {
                        showNotification(app, json.getString("url"));
                    }
                } catch (Exception e) {
                    Log.i("UpdateChecker", "no update: " + e);
                }
            }
        }.start();
    }

    private static void showNotification(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("发现新版本")
                .setContentText("点击下载新版本")
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, notification);
    }
}
