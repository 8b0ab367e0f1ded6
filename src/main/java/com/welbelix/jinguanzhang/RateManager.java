/*
 * Keeps the resume count as text under "rate_count" in UserDefaults, so it survives restarts.
 * updateRate adds one on each call and shows the prompt only when the new count equals RATE_COUNT.
 */
package com.welbelix.jinguanzhang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Counts main-screen resumes; at RATE_COUNT it asks, once, for a rating in the market.
 */
public class RateManager {
    public static final int RATE_COUNT = 5;
    private static RateManager _instance = null;

    public static RateManager sharedManager(){
        if(RateManager._instance == null){
            RateManager._instance = new RateManager();
        }
        return RateManager._instance;
    }

    public void updateRate(final Activity activity){
        // The first call reads the default "0" and stores 1; the fifth call stores 5 and goes on
        // to show the dialog.
        int count = Integer.parseInt(UserDefaults.standardUserDefaults().stringForKey("rate_count", "0")) + 1;
        UserDefaults.standardUserDefaults().setObject("rate_count", count);
        // Counts past 5 keep growing and never match again, so the prompt appears once whatever
        // the user answered.
        if(count != RATE_COUNT){
            return;
        }
        new AlertDialog.Builder(activity)
            .setTitle("喜欢金馆长表情吗")
            .setMessage("喜欢的话给我们评个分吧")
            .setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If no app handles the market link, startActivity throws and the exception is
                    // swallowed, so the tap does nothing.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (Throwable e) {
                    }
                }
            })
            .setNegativeButton("以后再说", null)
            .show();
    }
}
