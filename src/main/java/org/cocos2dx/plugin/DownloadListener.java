/*
 * Reports download progress, then success, failure, pause or cancel with a code.
 */
package org.cocos2dx.plugin;

public interface DownloadListener {
    void onProgress(int progress, long size);

    void onSuccess(long size, int code);

    void onFailed(int code);

    void onPaused(int code);

    void onCanceled(int code);
}
