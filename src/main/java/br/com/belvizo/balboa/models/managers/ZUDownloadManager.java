/*
 * Registered tiles are held weakly and matched to products by ID each time an event goes out.
 * download marks the ID busy and notifies tiles on the calling thread. It then streams the body on
 * the single worker thread and posts progress and the final result back through the main-thread
 * Handler. The busy ID is cleared inside that final posted task, so repeat calls stay no-ops until
 * the tiles have heard the result.
 */
package br.com.belvizo.balboa.models.managers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ui.ZUProductView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches "<content_url><productID>.mp4" into the app's files, one download at a time, and tells
 * the product's views on the main thread how it goes. A file is written under ".part" and renamed
 * when complete, so only whole files count as downloaded.
 */
public class ZUDownloadManager {

    private static ZUDownloadManager downloadManager;
    /**
     * Backed by a WeakHashMap, so a tile no longer referenced elsewhere drops out of the set;
     * there is no method to remove one.
     */
    private final Set<ZUProductView> views = Collections.newSetFromMap(new WeakHashMap<ZUProductView, Boolean>());
    private final Set<String> downloading = new HashSet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ZUDownloadManager getInstance() {
        if (downloadManager == null) {
            downloadManager = new ZUDownloadManager();
        }
        return downloadManager;
    }

    public void addView(ZUProductView view) {
        views.add(view);
    }

    public File getFile(ZUProduct product) {
        return new File(ZUApplication.getContext().getFilesDir(), product.getProductID() + ".mp4");
    }

    public String getContentUrl(ZUProduct product) {
        return ZUApplication.getContext().getString(R.string.content_url) + product.getProductID() + ".mp4";
    }

    public boolean isDownloadingProduct(ZUProduct product) {
        return downloading.contains(product.getProductID());
    }

    public void download(final ZUProduct product) {
        // add returns false when the ID is already present, which turns a repeated tap into a
        // no-op.
        if (!downloading.add(product.getProductID())) {
            return;
        }
        for (ZUProductView view : viewsOf(product)) {
            view.onDownloadStarted();
        }
        executor.execute(() -> {
            File part = new File(getFile(product).getPath() + ".part");
            boolean finished = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(getContentUrl(product)).openConnection();
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // Any status but 200, such as a 404 for a video the server lacks, goes to
                        // the failure path through the catch below.
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // This is -1 when the server sends no length, and tiles then get -1 as the
                    // total.
                    long total = connection.getContentLengthLong();
                    long downloaded = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[64 * 1024];
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                            downloaded += read;
                            // A copy is needed because the lambda can capture only effectively
                            // final values; for a 2000-byte body read in two 1000-byte chunks,
                            // tiles get (1000, 2000) and then (2000, 2000).
                            final long progress = downloaded;
                            mainHandler.post(() -> {
                                for (ZUProductView view : viewsOf(product)) {
                                    view.onProgress(progress, total);
                                }
                            });
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                // renameTo returns false on failure, which counts as a failed download.
                finished = part.renameTo(getFile(product));
            } catch (IOException e) {
                Log.w("ZUDownloadManager", "download of " + product.getProductID() + " failed", e);
            }
            // Removes a partial or unrenamed file after an HTTP, I/O or rename failure.
            if (!finished) {
                part.delete();
            }
            final boolean success = finished;
            mainHandler.post(() -> {
                downloading.remove(product.getProductID());
                for (ZUProductView view : viewsOf(product)) {
                    if (success) {
                        view.onDownloadFinished();
                    } else {
                        view.onDownloadFailed();
                    }
                }
            });
        });
    }

    public void deleteDownload(ZUProduct product) {
        // delete returns false, ignored here, when there is no file; the tiles are told to restore
        // either way.
        getFile(product).delete();
        for (ZUProductView view : viewsOf(product)) {
            view.onRestore();
        }
    }

    private Set<ZUProductView> viewsOf(ZUProduct product) {
        Set<ZUProductView> productViews = new HashSet<>();
        for (ZUProductView view : views) {
            // Tiles match by product ID, not by object identity, and the copied set lets callbacks
            // run over a snapshot of the weak set.
            if (view.getProduct().getProductID().equals(product.getProductID())) {
                productViews.add(view);
            }
        }
        return productViews;
    }
}
