/* Stand-in for a defunct analytics service, which is not served: start does nothing. */
package com.upalytics.sdk;

import android.content.Context;

public class Upalytics {
    public static void start(Context context) {
    }
}
