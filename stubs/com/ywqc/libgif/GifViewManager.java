/* Working replacement for the GIF view library, which is not served: plays or pauses every GifView. */
package com.ywqc.libgif;

import android.content.Context;

import java.util.WeakHashMap;

public class GifViewManager {
    private static GifViewManager instance = null;
    static final WeakHashMap<GifView, Boolean> views = new WeakHashMap<GifView, Boolean>();
    public boolean playing = true;

    public static GifViewManager sharedManager(Context context) {
        if (instance == null) {
            instance = new GifViewManager();
        }
        return instance;
    }

    public void play() {
        playing = true;
        for (GifView view : views.keySet()) {
            view.invalidate();
        }
    }

    public void pause() {
        playing = false;
    }
}
