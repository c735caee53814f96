/*
 * Plain holder whose fields DownloadManager fills when a download starts and DownloadCallback
 * updates as xUtils reports progress; nothing here checks the values set.
 */
package com.beltenor.aicam.http.downloadManager;

/**
 * One download kept by DownloadManager: where it comes from, where it is saved, its state and
 * its progress.
 */
public class DownloadInfo {
	/**
	 * States written by DownloadCallback: waiting before the request runs, started while bytes
	 * arrive, then one of finished, stopped (cancelled) or error.
	 */
	public static final int STATE_WAITING = 0;
	public static final int STATE_STARTED = 1;
	public static final int STATE_FINISHED = 2;
	public static final int STATE_STOPPED = 3;
	public static final int STATE_ERROR = 4;

	private String url;
	private String label;
	private String fileSavePath;
	private boolean autoResume;
	private boolean autoRename;
	/**
	 * A new entry counts as waiting until a callback says otherwise.
	 */
	private int state = STATE_WAITING;
	/** Percent done, 0 to 100. */
	private int progress;
	/**
	 * Total bytes: taken from onLoading's total while downloading, then from the saved file's
	 * length on success.
	 */
	private long fileLength;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
}
