/* Stand-in for the ad SDK, which is not served: shows nothing, and every load reports "no ad". */
package com.baidu.mobads;

public interface InterstitialAdListener {
    void onAdClick(InterstitialAd ad);
    void onAdDismissed();
    void onAdFailed(String reason);
    void onAdPresent();
    void onAdReady();
}
