// Stand-in for the TGRP resource SDK's TGRPBatchDownloadListener: progress of one download batch.
package com.bytedance.hades.tgrp.api;

public interface TGRPBatchDownloadListener {
    void onBatchStart(int batchId, long downloadingTaskCount, long downloadedTaskCount,
                      ResInfo[] partialResList, ResInfo[] downloadedResList);

    void onBatchProgress(int batchId, long downloadedSize, long avgSpeed, double totalProgress,
                         ResInfo[] downloadedResList);

    void onBatchEnd(int batchId, ResInfo[] downloadedResList, ResInfo[] failedList, int errorCode, String msg);
}
