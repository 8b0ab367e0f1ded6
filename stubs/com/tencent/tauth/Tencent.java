/* Stand-in for the QQ sign-in SDK, which is not served: it only hands back an instance. */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
    /**
     * Ignores both arguments; the SDK's instance is bound to appId.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }
}
