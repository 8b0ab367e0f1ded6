/*
 * Runs before any activity and fills the two statics the helpers read. UserDefaults,
 * FileHelper.getFromAssets and RemoteManager all go through mContext, so they only work after
 * onCreate.
 */
package com.welbelix.jinguanzhang;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Creates the app folder at start. mAppPath ends with '/' and lies on external storage, so the
 * copy made for QQ can be read by QQ.
 */
public class UIApplication extends Application {
    public static String  mAppPath = null;
    public static Context mContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mAppPath = Environment.getExternalStorageDirectory().getPath() + "/jinguanzhang/";
        new File(mAppPath).mkdirs();
    }
}
