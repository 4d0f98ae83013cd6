// Stands in for ThinDownloadManager's DownloadStatusListener (com.thin.downloadmanager), which no
// public registry serves. Working replacement: the callbacks a download reports on the main
// looper.
package com.thin.downloadmanager;

public interface DownloadStatusListener {
    void onDownloadComplete(int id);

    /** errorCode is the HTTP status of a refused request, or one of ThinDownloadManager.ERROR_*. */
    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
