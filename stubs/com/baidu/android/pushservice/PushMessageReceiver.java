/*
 * Stand-in for com.baidu.android.pushservice.PushMessageReceiver, the base class of the Baidu
 * push SDK's receiver, written from the app's subclass (com.baidu.push.BaiduPushMessageReceiver
 * overrides every abstract method below). It does the SDK's part on the phone: it turns the
 * broadcasts the push service sends into calls of those methods.
 *
 * Broadcasts understood (all extras are plain Strings unless said otherwise):
 *
 *   ACTION_RECEIVE  "com.baidu.android.pushservice.action.RECEIVE" - the result of a request to the
 *       push service. EXTRA_METHOD names it:
 *       METHOD_BIND      -> onBind(errorCode, appid, userId, channelId, requestId)
 *       METHOD_UNBIND    -> onUnbind(errorCode, requestId)
 *       METHOD_SET_TAGS  -> onSetTags(errorCode, successTags, failTags, requestId)
 *       METHOD_DEL_TAGS  -> onDelTags(errorCode, successTags, failTags, requestId)
 *       METHOD_LIST_TAGS -> onListTags(errorCode, tags, requestId)
 *       extras: EXTRA_ERROR_CODE (int, 0 = success, default 0), EXTRA_APP_ID, EXTRA_USER_ID,
 *       EXTRA_CHANNEL_ID, EXTRA_REQUEST_ID, EXTRA_SUCCESS_TAGS / EXTRA_FAIL_TAGS / EXTRA_TAGS
 *       (String ArrayLists, absent = empty).
 *   ACTION_MESSAGE  "com.baidu.android.pushservice.action.MESSAGE" - a pass-through message:
 *       onMessage(EXTRA_MESSAGE, EXTRA_CUSTOM_CONTENT).
 *   ACTION_NOTIFICATION_ARRIVED  "com.baidu.android.pushservice.action.notification.ARRIVED" -
 *       a notification was shown: onNotificationArrived(EXTRA_TITLE, EXTRA_DESCRIPTION,
 *       EXTRA_CUSTOM_CONTENT).
 *   ACTION_NOTIFICATION_CLICK  "com.baidu.android.pushservice.action.notification.CLICK" -
 *       the user tapped one: onNotificationClicked(EXTRA_TITLE, EXTRA_DESCRIPTION,
 *       EXTRA_CUSTOM_CONTENT).
 * Any other action, or RECEIVE with an unknown method, is ignored.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	public static final String EXTRA_METHOD = "method";
	public static final String METHOD_BIND = "bind";
	public static final String METHOD_UNBIND = "unbind";
	public static final String METHOD_SET_TAGS = "set_tags";
	public static final String METHOD_DEL_TAGS = "del_tags";
	public static final String METHOD_LIST_TAGS = "list_tags";

	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_SUCCESS_TAGS = "success_tags";
	public static final String EXTRA_FAIL_TAGS = "fail_tags";
	public static final String EXTRA_TAGS = "tags";

	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
			onNotificationArrived(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_DESCRIPTION),
					intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_DESCRIPTION),
					intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra(EXTRA_METHOD);
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
			String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
			if (METHOD_BIND.equals(method)) {
				onBind(context, errorCode, intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_USER_ID),
						intent.getStringExtra(EXTRA_CHANNEL_ID), requestId);
			} else if (METHOD_UNBIND.equals(method)) {
				onUnbind(context, errorCode, requestId);
			} else if (METHOD_SET_TAGS.equals(method)) {
				onSetTags(context, errorCode, tags(intent, EXTRA_SUCCESS_TAGS), tags(intent, EXTRA_FAIL_TAGS), requestId);
			} else if (METHOD_DEL_TAGS.equals(method)) {
				onDelTags(context, errorCode, tags(intent, EXTRA_SUCCESS_TAGS), tags(intent, EXTRA_FAIL_TAGS), requestId);
			} else if (METHOD_LIST_TAGS.equals(method)) {
				onListTags(context, errorCode, tags(intent, EXTRA_TAGS), requestId);
			}
		}
	}

	private static List<String> tags(Intent intent, String key) {
		ArrayList<String> list = intent.getStringArrayListExtra(key);
		return list != null ? list : new ArrayList<String>();
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
}
