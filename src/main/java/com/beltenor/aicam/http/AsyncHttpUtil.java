package com.beltenor.aicam.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a RequestMethod call on a worker thread and answers the caller on the UI thread:
 * urlRequestStart before the request, then urlRequestComplete with the parsed reply, or
 * urlRequestException when RequestMethod answered with its error reply (BaseBean).
 */
public class AsyncHttpUtil {
	/** Request methods of doHttpTask. */
	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;

	private static AsyncHttpUtil instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized AsyncHttpUtil getInstance() {
		if (instance == null) {
			instance = new AsyncHttpUtil();
		}
		return instance;
	}

	/**
	 * @param activity  the screen that asks
	 * @param taskId    handed back in every callback
	 * @param url       the address; params are added to its query (GET) or sent as a form (POST)
	 * @param method    METHOD_GET or METHOD_POST
	 * @param params    request parameters, may be empty
	 * @param classOfT  the type the reply is parsed into
	 * @param decodeFlag passed to RequestMethod.GetMethod: 2 = the reply body is DES-encoded
	 * @param callBack  receives the answer on the UI thread
	 */
	public <T> void doHttpTask(final Activity activity, final int taskId, final String url, final int method,
			final HashMap<String, Object> params, final Class<T> classOfT, final int decodeFlag,
			final IUrlRequestCallBack callBack) {
		if (callBack != null) {
			callBack.urlRequestStart(taskId);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Object reply;
				try {
					if (method == METHOD_POST) {
						reply = RequestMethod.postMethod(url, classOfT, encodeParams(params));
					} else {
						reply = RequestMethod.GetMethod(appendQuery(url, encodeParams(params)), classOfT, decodeFlag);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = new BaseBean(-1, e.toString());
				}
				final Object result = reply;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack == null) {
							return;
						}
						if (result instanceof BaseBean && !BaseBean.class.equals(classOfT)) {
							BaseBean error = (BaseBean) result;
							callBack.urlRequestException(taskId, error.ret, error.retInfo);
						} else {
							callBack.urlRequestComplete(taskId, result);
						}
					}
				});
			}
		});
	}

	/** "k1=v1&k2=v2", each value URL-encoded (UTF-8). */
	private static String encodeParams(HashMap<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(e.getKey())).append('=');
			if (e.getValue() != null) {
				sb.append(encode(String.valueOf(e.getValue())));
			}
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String appendQuery(String url, String query) {
		if (url == null || query.length() == 0) {
			return url;
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}
}
