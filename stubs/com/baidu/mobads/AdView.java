/* Stand-in for the ad SDK, which is not served: shows nothing, and every load reports "no ad". */
package com.baidu.mobads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String adPlaceId) {
        super(context);
    }

    /**
     * Reports failure at once, inside this call; the SDK reports only after a request.
     */
    public void setListener(AdViewListener listener) {
        listener.onAdFailed("no ad");
    }
}
