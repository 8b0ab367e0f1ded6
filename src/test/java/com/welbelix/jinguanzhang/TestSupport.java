/*
 * Helpers shared by the tests and StartApp. resetSingletons must run before an activity is built,
 * so no cached instance from an earlier test leaks in. waitFor is the one waiting loop: it drains
 * the Robolectric main looper, where background results arrive through posted runnables, then
 * checks its condition. waitForCached and assertRecycledCellKeepsItsGif build on it, and field
 * gives reflective reads of private fields.
 */
package com.welbelix.jinguanzhang;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ywqc.download.EGOLoader;
import com.ywqc.libgif.GifView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared by the tests and the start: fresh singletons, waiting for the server, finding views. */
public class TestSupport {
    /** Each test starts as a new process would: no singleton left from the one before. */
    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {DataManager.class, RemoteManager.class, UserDefaults.class,
                RateManager.class, WeixinManager.class}) {
            // getDeclaredField finds only fields declared on the class itself, so each listed
            // class must declare a static _instance or this throws NoSuchFieldException.
            Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        CategoryActivity.showCounter = 0;
    }

    /** Runs the main looper until the condition holds (background work included), 10 s at most. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms sleep give the 10 s cap; a condition that is already true after the
        // first idle returns without sleeping.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the main looper until the loader has cached the URL, 10 s at most. */
    public static boolean waitForCached(final String url) throws Exception {
        return waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EGOLoader.sharedLoader().loadImmediately(url) != null;
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object obj, String name) throws Exception {
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
        // assigns the result.
        Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(obj);
    }

    /** The first view under root whose text is the given one. */
    public static View findText(View root, String text) {
        // A depth-first, pre-order walk; contentEquals compares the characters of any
        // CharSequence, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * A cell bound to a GIF not yet loaded (the server drops the query) and recycled for a cached
     * one keeps the cached one's GIF when the first arrives late.
     */
    public static void assertRecycledCellKeepsItsGif(BaseAdapter adapter, ViewGroup parent) throws Exception {
        List<String> urls = field(adapter, "urls");
        // A fresh query each run keeps position 0 out of the cache, so its download is still
        // pending when its cell gets recycled.
        urls.set(0, "http://127.0.0.1:8765/gif/1.gif?" + System.nanoTime());
        adapter.getView(1, null, parent);
        assertTrue(waitForCached(urls.get(1)));
        // The inner call binds a new cell to the pending url 0; that cell is then reused as
        // convertView for the cached position 1.
        GifView gif = (GifView) adapter.getView(1, adapter.getView(0, null, parent), parent).findViewById(R.id.imageview);
        Object movie = field(gif, "movie"), frame = field(gif, "frame");
        assertTrue(movie != null || frame != null);
        assertTrue(waitForCached(urls.get(0)));
        // The cache file appears before the result is posted, so this pause lets the late download
        // post, and idle then delivers it before the GIF fields are compared.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(movie, field(gif, "movie"));
        assertSame(frame, field(gif, "frame"));
    }
}
