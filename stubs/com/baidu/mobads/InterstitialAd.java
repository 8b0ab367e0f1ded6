/* Stand-in for the ad SDK, which is not served: shows nothing, and every load reports "no ad". */
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String adPlaceId) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onAdFailed("no ad");
    }

    /**
     * Always false here; in the SDK it turns true once an ad loads.
     */
    public boolean isAdReady() {
        return false;
    }

    public void showAd(Activity activity) {
    }
}
