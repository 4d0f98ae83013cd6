// Stands in for ThinDownloadManager (com.thin.downloadmanager), which no public registry serves.
// Working replacement: downloads each request over HTTP(S) into its destination file on a pool
// of threadPoolSize threads, reporting progress, completion and failure on the main looper. A
// file already partly there is continued with a Range request (kept only if the server answers
// 206; a 200 answer rewrites the file).
package com.thin.downloadmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    /** The file could not be written or the connection broke. */
    public static final int ERROR_IO = 1001;
    /** The download was cancelled with cancel(id). */
    public static final int ERROR_DOWNLOAD_CANCELLED = 1008;

    private final ExecutorService pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger();
    private final Map<Integer, Future<?>> running = new ConcurrentHashMap<>();

    public ThinDownloadManager(Context context, int threadPoolSize) {
        pool = Executors.newFixedThreadPool(threadPoolSize);
    }

    /** Queues the request and returns its id (above 0). */
    public int add(final DownloadRequest request) {
        final int id = nextId.incrementAndGet();
        FutureTask<Void> task = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                download(id, request);
                running.remove(id);
            }
        }, null);
        running.put(id, task);
        pool.execute(task);
        return id;
    }

    /**
     * Stops the download, or drops it if it has not started. A download under way reports
     * onDownloadFailed with ERROR_DOWNLOAD_CANCELLED. Returns 1, or 0 for an unknown or finished id.
     */
    public int cancel(int id) {
        Future<?> f = running.remove(id);
        if (f == null) {
            return 0;
        }
        f.cancel(true);
        return 1;
    }

    private void download(final int id, final DownloadRequest request) {
        File file = new File(request.destinationUri.getPath());
        long have = file.length();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                failed(id, request, status, "HTTP " + status + " " + conn.getResponseMessage());
                return;
            }
            boolean append = status == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? have : 0;
            long length = conn.getContentLengthLong();
            long total = length < 0 ? 0 : done + length;
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buf = new byte[8192];
                int lastPercent = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress(id, request, total, done, percent);
                    }
                }
            }
            if (Thread.currentThread().isInterrupted()) {
                failed(id, request, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
                return;
            }
            final DownloadStatusListener l = request.listener;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onDownloadComplete(id);
                }
            });
        } catch (IOException e) {
            if (Thread.currentThread().isInterrupted()) {
                failed(id, request, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
            } else {
                failed(id, request, ERROR_IO, e.toString());
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void progress(final int id, DownloadRequest request, final long total, final long done,
                          final int percent) {
        final DownloadStatusListener l = request.listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onProgress(id, total, done, percent);
            }
        });
    }

    private void failed(final int id, DownloadRequest request, final int code, final String message) {
        final DownloadStatusListener l = request.listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onDownloadFailed(id, code, message);
            }
        });
    }
}
