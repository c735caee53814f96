package com.beltenor.aicam.http.downloadManager;

import android.text.TextUtils;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads files with xUtils (x.http()), one entry per url. Progress and results go to the
 * DownloadCallback given with each download.
 */
public class DownloadManager {
	private static final int MAX_DOWNLOAD_THREAD = 2;
	private static DownloadManager instance;

	private final PriorityExecutor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);
	private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	private final Map<DownloadInfo, DownloadCallback> callbackMap = new HashMap<DownloadInfo, DownloadCallback>();

	private DownloadManager() {
	}

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * Starts downloading url into savePath. A download of the same url that is still kept is
	 * stopped and replaced.
	 *
	 * @param autoResume continue a partial file left by an earlier attempt
	 * @param autoRename save under the name the server gives
	 * @param label      a name for the entry, may be null
	 */
	public synchronized void startDownload(String url, String savePath, boolean autoResume, boolean autoRename,
			String label, DownloadCallback callback) {
		DownloadInfo old = findByUrl(url);
		if (old != null) {
			stopDownload(old);
			downloadInfoList.remove(old);
			callbackMap.remove(old);
		}
		DownloadInfo info = new DownloadInfo();
		info.setUrl(url);
		info.setLabel(label);
		info.setFileSavePath(savePath);
		info.setAutoResume(autoResume);
		info.setAutoRename(autoRename);
		info.setState(DownloadInfo.STATE_WAITING);
		downloadInfoList.add(info);
		callbackMap.put(info, callback);
		callback.setDownloadInfo(info);

		RequestParams params = new RequestParams(url);
		params.setAutoResume(autoResume);
		params.setAutoRename(autoRename);
		params.setSaveFilePath(savePath);
		params.setExecutor(executor);
		params.setCancelFast(true);
		Callback.Cancelable cancelable = x.http().get(params, callback);
		callback.setCancelable(cancelable);
	}

	/** Stops the download of info; the entry is kept. */
	private void stopDownload(DownloadInfo info) {
		DownloadCallback callback = callbackMap.get(info);
		if (callback != null && info.getState() != DownloadInfo.STATE_FINISHED) {
			callback.cancel();
		}
	}

	/**
	 * Forgets the entry: a running download is stopped, and with deleteUnfinished a file that was
	 * not downloaded to the end is deleted. A finished file is always kept.
	 */
	public synchronized void removeDownload(DownloadInfo info, boolean deleteUnfinished) {
		if (info == null) {
			return;
		}
		stopDownload(info);
		downloadInfoList.remove(info);
		callbackMap.remove(info);
		if (deleteUnfinished && info.getState() != DownloadInfo.STATE_FINISHED
				&& !TextUtils.isEmpty(info.getFileSavePath())) {
			File file = new File(info.getFileSavePath());
			if (file.exists()) {
				file.delete();
			}
		}
	}

	private DownloadInfo findByUrl(String url) {
		for (DownloadInfo info : downloadInfoList) {
			if (info.getUrl() != null && info.getUrl().equals(url)) {
				return info;
			}
		}
		return null;
	}
}
