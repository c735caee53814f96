/*
 * Performs one GET request. doInBackground takes the address from the first argument and an
 * optional uid from the second, then reads the whole body as UTF-8 text on the worker thread.
 * onPostExecute logs that reply on the UI thread. A status other than 200, or an IOException, is
 * logged with the command name and uid and gives null. mUID is kept only so that both log lines
 * can name the uid.
 */
package com.baidu.push;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one push-server request as an HTTP GET off the UI thread. execute(url) or
 * execute(url, uid); type is 0 client, 1 mapping, 2 rm_mapping, 3 mapsync. The result is the
 * server's reply text, or null when the request failed.
 */
public class TPNSTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "TPNSTask";
	/**
	 * Indexed by type. getCmdName falls back to the number itself for any type outside 0 to 3, so
	 * type 7 logs as "7".
	 */
	private static final String[] CMD_NAMES = {"client", "mapping", "rm_mapping", "mapsync"};
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout, so a silent server
	 * fails after at most 10 s in each phase.
	 */
	private static final int TIMEOUT = 10000;

	private final int mType;
	private String mUID;

	public TPNSTask(Context context, int type) {
		mType = type;
	}

	@Override
	protected String doInBackground(String... params) {
		if (params.length > 1) {
			mUID = params[1];
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, getCmdName() + " uid=" + mUID + " HTTP " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.w(TAG, getCmdName() + " uid=" + mUID + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, getCmdName() + " uid=" + mUID + " reply=" + result);
	}

	private String getCmdName() {
		return mType >= 0 && mType < CMD_NAMES.length ? CMD_NAMES[mType] : String.valueOf(mType);
	}
}
