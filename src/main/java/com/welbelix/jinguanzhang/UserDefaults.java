/*
 * Uses one SharedPreferences file, "user_defaults", opened through UIApplication.mContext on first
 * use. Every value goes in through String.valueOf, so callers parse numbers and flags back
 * themselves.
 */
package com.welbelix.jinguanzhang;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value settings kept in SharedPreferences, as strings.
 */
public class UserDefaults {
    private static UserDefaults _instance = null;
    private SharedPreferences prefs;

    public static UserDefaults standardUserDefaults(){
        if(UserDefaults._instance == null){
            UserDefaults._instance = new UserDefaults();
            UserDefaults._instance.prefs = UIApplication.mContext.getSharedPreferences("user_defaults", Context.MODE_PRIVATE);
        }
        return UserDefaults._instance;
    }

    public String stringForKey(String key, String defaultValue){
        return prefs.getString(key, defaultValue);
    }

    public void setObject(String key, Object value){
        // commit writes before returning, so a read right after sees the value; an int 5 is stored
        // as "5" and a null as "null".
        prefs.edit().putString(key, String.valueOf(value)).commit();
    }
}
