/* Stand-in for the ad SDK, which is not served: shows nothing, and every load reports "no ad". */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
