/*
 * Working replacement for the download library, which is not served. load() downloads a URL off
 * the main thread into a cache folder and reports the local path, or the failure, on the main
 * thread; a URL already cached is reported at once.
 */
package com.ywqc.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EGOLoader {
    public interface EGOLoaderObserver {
        void onSuccess(String localPath);
        void onFailure(String errorMsg);
    }

    private static EGOLoader instance = null;
    private final File cacheDir = new File(System.getProperty("java.io.tmpdir"), "ego_cache");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newFixedThreadPool(3);

    public static synchronized EGOLoader sharedLoader() {
        if (instance == null) {
            instance = new EGOLoader();
        }
        return instance;
    }

    private File cacheFile(String url) {
        return new File(cacheDir, url.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /** The cached file's path, or null when the URL is not downloaded yet. */
    public String loadImmediately(String url) {
        File file = cacheFile(url);
        return file.exists() ? file.getPath() : null;
    }

    public void load(final String url, final EGOLoaderObserver observer) {
        String cached = loadImmediately(url);
        if (cached != null) {
            observer.onSuccess(cached);
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final File file = cacheFile(url);
                try {
                    cacheDir.mkdirs();
                    // Written aside first, so a half-done download is never taken as cached.
                    File part = File.createTempFile("ego", ".part", cacheDir);
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    out.close();
                    if (!part.renameTo(file)) {
                        throw new java.io.IOException("cannot cache " + url);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            observer.onSuccess(file.getPath());
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            observer.onFailure(String.valueOf(e));
                        }
                    });
                }
            }
        });
    }
}
