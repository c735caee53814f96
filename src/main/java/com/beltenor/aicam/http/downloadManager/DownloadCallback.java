/*
 * Turns xUtils download events into DownloadInfo fields: onWaiting marks the entry waiting,
 * onStarted and onLoading mark it started, onSuccess finished, onError error and onCancelled
 * stopped. DownloadManager sets both the DownloadInfo and the Cancelable that x.http().get
 * returned. cancel() forwards to that Cancelable and sets the flag that isCancelled reports until
 * onFinished clears it. Every event handler skips its update when no DownloadInfo is set.
 */
package com.beltenor.aicam.http.downloadManager;

import org.xutils.common.Callback;

import java.io.File;
import java.lang.reflect.Type;

/**
 * The xUtils callback of one download. It keeps the DownloadInfo up to date (state, length,
 * progress, saved file); a screen subclasses it to follow the download, calling super in each
 * method. Callbacks arrive on the UI thread.
 */
public class DownloadCallback implements Callback.TypedCallback<File>, Callback.ProgressCallback<File>,
		Callback.Cancelable {

	private DownloadInfo downloadInfo;
	/**
	 * The handle of the running request, set by DownloadManager after x.http().get returns; while
	 * it is null, cancel() only sets the flag.
	 */
	private Callback.Cancelable cancelable;
	private boolean cancelled = false;

	public DownloadCallback(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

	void setDownloadInfo(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	void setCancelable(Callback.Cancelable cancelable) {
		this.cancelable = cancelable;
	}

	@Override
	public Type getLoadType() {
		return File.class;
	}

	@Override
	public void onWaiting() {
		if (downloadInfo != null) {
			downloadInfo.setState(DownloadInfo.STATE_WAITING);
		}
	}

	@Override
	public void onStarted() {
		if (downloadInfo != null) {
			downloadInfo.setState(DownloadInfo.STATE_STARTED);
		}
	}

	@Override
	public void onLoading(long total, long current, boolean isDownloading) {
		if (downloadInfo != null && isDownloading) {
			downloadInfo.setState(DownloadInfo.STATE_STARTED);
			downloadInfo.setFileLength(total);
			// Whole percent: 512 of 2048 bytes gives 25. A total of 0 or less gives 0 instead of
			// dividing by zero.
			downloadInfo.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
		}
	}

	@Override
	public void onSuccess(File result) {
		if (downloadInfo != null) {
			downloadInfo.setState(DownloadInfo.STATE_FINISHED);
			downloadInfo.setProgress(100);
			if (result != null) {
				downloadInfo.setFileSavePath(result.getAbsolutePath());
				downloadInfo.setFileLength(result.length());
			}
		}
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		if (downloadInfo != null) {
			downloadInfo.setState(DownloadInfo.STATE_ERROR);
		}
	}

	@Override
	public void onCancelled(Callback.CancelledException cex) {
		if (downloadInfo != null) {
			downloadInfo.setState(DownloadInfo.STATE_STOPPED);
		}
	}

	@Override
	public void onFinished() {
		cancelled = false;
	}

	/** Stops the download. */
	@Override
	public void cancel() {
		cancelled = true;
		if (cancelable != null) {
			cancelable.cancel();
		}
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}
}
