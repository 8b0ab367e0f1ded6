/*
 * updateConfig downloads on its own thread and stores the raw text. Every getter parses the stored
 * text again through config, so a new fetch shows at the next call with no refresh step. A failed
 * fetch leaves the stored text as it was.
 */
package com.welbelix.jinguanzhang;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The remote config: fetched from the server's config.json and kept in UserDefaults, so the
 * last one fetched holds across restarts. Before any fetch: not in review, GDT ads, no
 * recommendation.
 */
public class RemoteManager {
    private static RemoteManager _instance = null;

    public static RemoteManager sharedManager(){
        if(RemoteManager._instance == null){
            RemoteManager._instance = new RemoteManager();
        }
        return RemoteManager._instance;
    }

    /**
     * The server's address, the one setting of the app: meta-data "server" in the manifest.
     */
    private static String serverUrl() throws PackageManager.NameNotFoundException {
        Context c = UIApplication.mContext;
        return c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("server");
    }

    public void updateConfig(){
        new Thread(){
            @Override
            public void run(){
                try {
                    String str = FileHelper.readAll(new URL(serverUrl() + "config.json").openStream());
                    // Parsed only as a check: a body that isn't a JSON object throws here, before
                    // setObject, so the last good config stays.
                    JsonHelper.toMap(str);
                    UserDefaults.standardUserDefaults().setObject("remote_config", str);
                } catch (Throwable e) {
                    Log.i("RemoteManager", "updateConfig failed: " + e);
                }
            }
        }.start();
    }

    private Map<String, ?> config(){
        try {
            // Before any fetch the default "{}" gives an empty map, and stored text that fails to
            // parse also gives an empty map.
            return JsonHelper.toMap(UserDefaults.standardUserDefaults().stringForKey("remote_config", "{}"));
        } catch (Throwable e) {
            return new HashMap<String, Object>();
        }
    }

    private String stringFor(String key){
        Object value = config().get(key);
        // A missing key gives ""; a number or boolean comes back as its text.
        return value == null ? "" : value.toString();
    }

    public boolean inReview(){
        // Only a JSON true counts; a missing key, false or the string "true" all give false.
        return Boolean.TRUE.equals(config().get("in_review"));
    }

    public boolean showBaidu(){
        return Boolean.TRUE.equals(config().get("show_baidu"));
    }

    public String recommandDesc(){
        return stringFor("recommand_desc");
    }

    public String recommandUrl(){
        return stringFor("recommand_url");
    }
}
