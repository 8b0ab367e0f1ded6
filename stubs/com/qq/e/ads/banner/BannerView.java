/* Stand-in for the ad SDK, which is not served: shows nothing, and every load reports "no ad". */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.view.View;

public class BannerView extends View {
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    /**
     * Fails synchronously here; the SDK requests an ad asynchronously.
     */
    public void loadAD() {
        listener.onNoAD(501);
    }
}
