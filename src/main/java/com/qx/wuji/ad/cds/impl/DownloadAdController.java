/*
 * Drives the download-and-install flow for an ad's app and passes its state on to
 * VideoEventListener listeners. reset acts on the DownloadTask's current integer status by
 * starting, pausing, resuming, installing or launching, and then notifies listeners. onProgress,
 * called by DownloadMonitor, refreshes the status and notifies listeners of changes. Some
 * transitions also send downloading, downloaded and installed events with an ActionInfo to the
 * EventReporter. parse fills that ActionInfo's click id and the task's download URL from a JSON
 * item.
 */
package com.qx.wuji.ad.cds.impl;

import android.text.TextUtils;

import com.qx.wuji.ad.cds.api.DownloadInfo;
import com.qx.wuji.ad.cds.api.EventReporter;
import com.qx.wuji.ad.cds.api.VideoEventListener;
import com.qx.wuji.ad.cds.download.DownloadHelper;
import com.qx.wuji.ad.cds.download.DownloadMonitor;
import com.qx.wuji.ad.cds.download.DownloadTask;
import com.qx.wuji.ad.cds.macro.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DownloadAdController implements DownloadMonitor.ProgressListener, DownloadInfo {
    private EventReporter tracker;
    private DownloadTask downloadTask;
    /**
     * add does not check for duplicates, and remove drops only the first occurrence.
     */
    private final List<VideoEventListener> listeners = new ArrayList<>();
    /**
     * Shared across events: actionId is overwritten before each report, while clickId persists
     * from parse.
     */
    private ActionInfo actionParams = new ActionInfo();

    public DownloadAdController(DownloadTask record, EventReporter tracker) {
        this.downloadTask = record;
        this.tracker = tracker;
        // 刷新下载状态
        DownloadHelper.refreshDownloadStatus(record);
        // 注册下载进度监听器
        if (record.getDownloadId() > 0) {
            // Only a task that already has a positive download id is linked to progress callbacks
            // here; otherwise reset registers the listener after starting the download.
            DownloadMonitor.getInstance().addListener(record.getDownloadId(), this);
        }
    }

    @Override
    public void reset() {
        // Each status selects one action: 1 starts, 2 pauses and marks the task 3, 3 and 4 resume,
        // 5 installs and falls back to 4 on failure, and 6 launches the app.
        switch (downloadTask.getDownloadStatus()) {
            case 1:
                long downloadId = DownloadHelper.startDownload(downloadTask);
                // A non-positive id means no download was created, so no listener is registered,
                // but the downloading event is still reported.
                if (downloadId > 0) {
                    downloadTask.setDownloadId(downloadId);
                    // register progress listener
                    DownloadMonitor.getInstance().addListener(downloadId, this);
                }
                actionParams.actionId = 5;
                tracker.onEvent("downloading", actionParams);
                break;
            case 2:
                DownloadHelper.pauseDownload(downloadTask);
                downloadTask.setDownloadStatus(3);
                break;
            case 3:
            case 4:
                DownloadHelper.resumeDownload(downloadTask);
                break;
            case 5:
                if (!DownloadHelper.installApk(downloadTask.getDownloadPath())) {
                    downloadTask.setDownloadStatus(4);
                }
                break;
            case 6:
                // open installed app
                DownloadHelper.launchApp(downloadTask.getPackageName());
                break;
            default:
                break;
        }
        // notify current download status
        final String saveFile = String.valueOf(downloadTask.getDownloadPath());
        final String pkgName = downloadTask.getAppName();
        notifyListeners(downloadTask.getDownloadStatus(), downloadTask.getTotalBytes(), downloadTask.getDownedBytes(), saveFile, pkgName);
    }

    @Override
    public int getDownloadStatus() {
        // 0 when there is no task.
        return downloadTask == null ? 0 : downloadTask.getDownloadStatus();
    }

    @Override
    public void parse(JSONObject item) {
        // optString returns "" for a missing key, so a missing clickid leaves hasValue false and a
        // missing dstlink sets an empty URL.
        actionParams.clickId = item.optString("clickid");
        String downloadLink = item.optString("dstlink");
        downloadTask.setDlUrl(downloadLink);
    }

    @Override
    public boolean hasValue() {
        return !TextUtils.isEmpty(actionParams.clickId);
    }

    /**
     *  事件响应监听
     */
    public void addListener(VideoEventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(VideoEventListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 下载状态更新监听
     */
    @Override
    public void onProgress(long downloadId, int totalBytes, int downloadedBytes) {
        // DownloadMonitor may deliver other ids; only this task's id is handled.
        if (downloadId != downloadTask.getDownloadId()) {
            return;
        }
        // The status is captured before the refresh so that a change can be detected.
        int lastDownloadStatus = downloadTask.getDownloadStatus();
        // 刷新下载状态
        DownloadHelper.refreshDownloadStatus(downloadTask);
        downloadTask.setDownedBytes(downloadedBytes);
        downloadTask.setTotalBytes(totalBytes);
        int currentDownloadStatus = downloadTask.getDownloadStatus();
        final String saveFile = String.valueOf(downloadTask.getDownloadPath());
        final String pkgName = downloadTask.getAppName();
        // On a change to 2, listeners get onPlayStop and then onPlayBegin; on a change to 5,
        // downloaded is notified and an install is tried, with a failure notified again as 4; any
        // other new status is notified once. With no change, only status 2 notifies again, giving
        // repeated onPlayBegin progress.
        if (lastDownloadStatus != currentDownloadStatus) {
            if (currentDownloadStatus == 2) {
                for (VideoEventListener listener : listeners) {
                    listener.onPlayStop();
                }
                notifyListeners(currentDownloadStatus, totalBytes, downloadedBytes, saveFile, pkgName);
            } else if (currentDownloadStatus == 5) {
                // install apk
                notifyListeners(currentDownloadStatus, totalBytes, downloadedBytes, saveFile, pkgName);
                if (!DownloadHelper.installApk(downloadTask.getDownloadPath())) {
                    downloadTask.setDownloadStatus(4);
                    notifyListeners(downloadTask.getDownloadStatus(), totalBytes, downloadedBytes, saveFile, pkgName);
                }
            } else {
                notifyListeners(currentDownloadStatus, totalBytes, downloadedBytes, saveFile, pkgName);
            }
        } else {
            if (currentDownloadStatus == 2) {
                notifyListeners(currentDownloadStatus, totalBytes, downloadedBytes, saveFile, pkgName);
            }
        }
    }

    private void notifyListeners(int downloadStatus, long totalBytes, long downedBytes, String saveFile, String pkgName) {
        // Status 1 and unlisted values notify nobody; 5 and 6 also report downloaded or installed
        // to the tracker before the listeners are called.
        if (downloadStatus == 2) {
            for (VideoEventListener listener : listeners) {
                listener.onPlayBegin(totalBytes, downedBytes, saveFile, pkgName);
            }
        } else if (downloadStatus == 3) {
            for (VideoEventListener listener : listeners) {
                listener.onPlayProgress(totalBytes, downedBytes, saveFile, pkgName);
            }
        } else if (downloadStatus == 5) {
            actionParams.actionId = 7;
            tracker.onEvent("downloaded", actionParams);
            for (VideoEventListener listener : listeners) {
                listener.onPlayEnd(totalBytes, saveFile, pkgName);
            }
        } else if (downloadStatus == 6) {
            actionParams.actionId = 6;
            tracker.onEvent("installed", actionParams);
            for (VideoEventListener listener : listeners) {
                listener.onTrack(saveFile, pkgName);
            }
        } else if (downloadStatus == 4) {
            for (VideoEventListener listener : listeners) {
                listener.onPlayPause(totalBytes, downedBytes, saveFile, pkgName);
            }
        }
    }
}
