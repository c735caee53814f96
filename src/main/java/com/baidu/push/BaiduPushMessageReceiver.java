/*
 * Handles Baidu push service callbacks and turns device alerts into Android notifications. A
 * successful bind stores the user and channel IDs in BaiduPush, registers with the push server and
 * calls InitCamActivity.checkMappingList. An incoming message is parsed for uid, alert and event
 * type, then checked against the local database for the logged-in user. An unknown uid is unmapped
 * on the server. A known uid gets a notification, and the notification builder is chosen by the
 * device type stored in the database. Camera alerts check DeviceInfoFragment.CameraList so they
 * stay quieter for a camera that is in live view. The alert path also broadcasts "pushReceiver" to
 * the app when it is in front.
 */
package com.baidu.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.hdl.elog.R;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.camera.MyCamera;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

public class BaiduPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = BaiduPushMessageReceiver.class.getSimpleName();
    String dev_uid = "";
    String dev_alert = "";
    String sound = "";
    String event_type = "";


    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        Log.d(TAG, "onBind: errorCode=" + errorCode + "; appid=" + appid + "; userId=" + userId + "; channelId=" + channelId + "; requestId=" + requestId);

        // The IDs are stored only on errorCode 0. Any other code leaves the previous values in
        // BaiduPush unchanged.
        if (errorCode == 0) {
            BaiduPush.BAIDU_USERID = userId;
            BaiduPush.BAIDU_CHANNELID = channelId;

            // The order matters: register reads BAIDU_USERID and BAIDU_CHANNELID when it builds
            // its token, so both must be assigned first.
            BaiduPush.register(context);
            InitCamActivity.checkMappingList(context);
        }

    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        Log.d(TAG, "onUnbind: errorCode=" + errorCode + "; requestId = " + requestId);
    }

    /**
     * Matches the uid together with the phone saved under "login_username" (default ""), so only
     * the logged-in user's devices count. A database error returns true, so that the caller does
     * not unmap a uid it could not look up.
     */
    public boolean isUIDExist(Context context, String dev_uid) {
        try {
            String phone = (String) SharedPreferencesUtils.getParam(context, "login_username", "");
            // The xUtils findFirst call returns null when no row matches, which leads to the false
            // result below.
            DeviceInfo info = DbHelperUtil.getInstance().getDbManager().selector(DeviceInfo.class).where("dev_uid", "=", dev_uid).and("phone", "=", phone).findFirst();
            if (info != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return true;
        }
        return false;

    }

    /**
     * Looks up the row by dev_uid alone, with no phone filter, and returns its dev_type. It
     * returns 0 when no row is found.
     */
    public int getDevType(Context context, String dev_uid) {
        int DevType = 0;
        DeviceInfo info = (DeviceInfo) DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", dev_uid);
        if (info != null) {
            DevType = info.getDev_type();
        }
        return DevType;
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {

        Log.d(TAG, "onMessage: message=\"" + message + "\"; customContentString=" + customContentString);

        try {
            // Two payload shapes are accepted. When customContentString is null, the fields are
            // inside message under "custom_content", for example
            // {"custom_content":{"uid":"X","alert":"Motion","event_type":"2000","event_time":"t"}}.
            // Otherwise they sit at the top level of customContentString. If any of the four keys
            // is missing, getString throws a JSONException, so nothing is shown and nothing is
            // unmapped.
            if (customContentString == null) {
                JSONObject object = new JSONObject(message);
                JSONObject contentObject = object.getJSONObject("custom_content");
                String dev_uid = contentObject.getString("uid");
                String dev_alert = contentObject.getString("alert");
                String dev_type = contentObject.getString("event_type");
                String event_time = contentObject.getString("event_time");
                boolean isExitsUID = isUIDExist(context, dev_uid);
                Debug_Log.d(TAG, "isExitsUID = " + isExitsUID);
                if (!isExitsUID) {
                    // A uid that does not belong to the logged-in user is not shown. Instead, the
                    // server is asked to stop pushing for it to this phone.
                    BaiduPush.unmapping(context, dev_uid);
                } else {
                    // Type 1 goes to the variant with a chosen sound, foreground checks and a
                    // broadcast. Every other value, including 0 for no row, goes to the camera
                    // variant.
                    if (getDevType(context, dev_uid) == 1) {
                        showNotification(context, dev_uid, dev_alert, dev_type, null);
                    } else {
                        showNotificationCam(context, dev_uid, dev_alert, dev_type, null);
                    }
                }

            } else {
                JSONObject object = new JSONObject(customContentString);
                String dev_uid = object.getString("uid");
                String dev_alert = object.getString("alert");
                String dev_type = object.getString("event_type");
                String event_time = object.getString("event_time");

                boolean isExitsUID = isUIDExist(context, dev_uid);
                Debug_Log.d(TAG, "isExitsUID = " + isExitsUID);
                if (!isExitsUID) {
                    BaiduPush.unmapping(context, dev_uid);
                } else {
                    if (getDevType(context, dev_uid) == 1) {
                        showNotification(context, dev_uid, dev_alert, dev_type, null);
                    } else {
                        showNotificationCam(context, dev_uid, dev_alert, dev_type, null);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Debug_Log.d(TAG, "---" + e.getMessage());
        }
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {

        Log.d(TAG, "onNotificationArrived: title=\"" + title + "\"; description=\"" + description + "\"; customContent=" + customContentString);

        // Without custom content, the description text is passed instead. showNotification only
        // posts something when that text parses as JSON with a non-null "uid". Plain text throws a
        // JSONException, which is printed.
        if (customContentString == null) {
            showNotification(context, description);
        } else {
            showNotification(context, customContentString);
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {

        Log.d(TAG, "onNotificationClicked: title=\"" + title + "\"; description=\"" + description + "\"; customContent=" + customContentString);

    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        Log.d(TAG, "onSetTags: errorCode=" + errorCode + "; successTags=" + successTags + "; failTags=" + failTags + "; requestId=" + requestId);
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        Log.d(TAG, "onDelTags: errorCode=" + errorCode + "; successTags=" + successTags + "; failTags=" + failTags + "; requestId=" + requestId);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        Log.d(TAG, "onListTags: errorCode=" + errorCode + "; tags=" + tags);
    }

    private void updateContent(Context context, String content) {
        Log.d(TAG, "updateContent");
    }

    /**
     * Posts a notification under id 0, built from a JSON string with uid, alert and event_type. It
     * returns early on empty text or a missing or null "uid".
     */
    public static void showNotification(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(message);
            if (object.isNull("uid")) {
                return;
            } else {
                // strName stays null, so the else branch below is taken. For example, uid "abc123"
                // with alert "Motion" gives "Warning:Motion(ABC123)".
                String strName = null;
                String strUID = object.getString("uid");
                String alert = object.getString("alert");
                String event_type = object.getString("event_type");

                String msg = "";
                if (strName != null) {
                    msg = strName + " Warning:" + alert + "!";
                } else {
                    strUID = strUID.toUpperCase();
                    msg = "Warning:" + alert + "(" + strUID + ")";
                }

                Log.d(TAG, "showNotification: msg=\"" + msg + "\"");

                // Zero is used both as the PendingIntent request code and as the notification id.
                // A later alert therefore replaces the earlier notification, and
                // FLAG_UPDATE_CURRENT replaces the extras of the earlier pending intent.
                final int requestCode = 0;

                Intent intent = new Intent(context, DeviceInfoFragment.class);

                Bundle bundle = new Bundle();
                bundle.putString("name", strName);
                bundle.putString("dev_uid", strUID);
                bundle.putString("event_type", event_type);
                bundle.putString("action", "notification");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder builder = new Notification.Builder(context);
                builder.setContentIntent(pendingIntent).setSmallIcon(com.tutk.kalay.R.drawable.ic_launcher_s).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.tutk.kalay.R.drawable.ic_launcher_l)).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setTicker(msg).setContentTitle(context.getText(com.hdl.elog.R.string.app_name)).setContentText(msg);

                Notification notification = null;
                // Notification.Builder.build() exists only from API 16, so older releases use
                // getNotification().
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    notification = builder.getNotification();
                } else {
                    notification = builder.build();
                }

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(requestCode, notification);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void showNotificationDvr(Context context, String dev_uid, String dev_alert, String dev_type, String event) {
        try {

            Debug_Log.d(TAG, "baidu push");

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", dev_uid);
            bundle.putString("event_type", dev_type);
            bundle.putString("event", event);
            Intent intent = new Intent(context, DeviceInfoFragment.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(0xff2a3548).setSmallIcon(com.tutk.kalay.R.drawable.ic_push_white_s)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.tutk.kalay.R.drawable.ic_launcher_l));
            } else {
                builder.setSmallIcon(com.tutk.kalay.R.drawable.ic_launcher_s)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.tutk.kalay.R.drawable.ic_launcher_l));
            }

            builder.setContentIntent(pendingIntent)
                    .setTicker(dev_alert).setAutoCancel(true)
                    .setContentTitle(context.getText(R.string.app_name)).setContentText(dev_alert).setFullScreenIntent(null, true);

            Notification notification = builder.build();

            notification.defaults = Notification.DEFAULT_ALL;
            int channel = 0;
            // The first two characters of event select the channel. For example, "05xyz" gives
            // channel 5, and an event of two characters or fewer keeps channel 0. A non-numeric
            // prefix throws, and the catch below stops the notification.
            if (event.length() > 2) {
                channel = Integer.valueOf(event.substring(0, 2));
            }
            for (MyCamera camera : DeviceInfoFragment.CameraList) {
                Debug_Log.d(TAG, "uid = " + camera.mUID + " camera.bIsInLive = " + camera.bIsInLive);
                if (camera.mUID.equalsIgnoreCase(dev_uid)) {
                    // only lights while this channel is shown in live view
                    if (camera.bIsInLive && camera.mInLiveChannel == channel) {
                        notification.defaults = Notification.DEFAULT_LIGHTS;
                    } else {
                        notification.defaults = Notification.DEFAULT_ALL;
                    }
                    break;
                }
            }


            Boolean mIsForeground = isForeground(context);
            Debug_Log.d(TAG, "mIsForeground = " + mIsForeground);

            {
                notificationManager.notify(1, notification);
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }


    private void showNotification(Context context, String dev_uid, String dev_alert, String dev_type, Bitmap bitmap) {
        // The tone is read again on every alert and kept in the sound field. That field is also
        // sent in the broadcast below.
        SharedPreferences shareSp = context.getSharedPreferences("tone_shpreference", Context.MODE_PRIVATE);
        sound = shareSp.getString("sound", "");
        Debug_Log.d(TAG, " sound = " + sound);
        try {

            Debug_Log.d(TAG, "baidu push");

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", dev_uid);
            bundle.putString("event_type", dev_type);
            Intent intent = new Intent(context, DeviceInfoFragment.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(0xff2a3548).setSmallIcon(com.tutk.kalay.R.drawable.ic_push_white_s)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.tutk.kalay.R.drawable.ic_launcher_l));
            } else {
                builder.setSmallIcon(com.tutk.kalay.R.drawable.ic_launcher_s)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.tutk.kalay.R.drawable.ic_launcher_l));
            }

            builder.setContentIntent(pendingIntent)
                    .setTicker(dev_alert).setAutoCancel(true)
                    .setContentTitle(context.getText(R.string.app_name)).setContentText(dev_alert).setFullScreenIntent(null, true);

            Notification notification = builder.build();
            // The names are matched without regard to case, so "RING01.MP3" selects ring01. An
            // empty or unknown preference falls back to dingling.
            if (sound.equalsIgnoreCase("dingling.mp3")) {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.dingling);
            } else if (sound.equalsIgnoreCase("ring01.mp3")) {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ring01);
            } else if (sound.equalsIgnoreCase("ring02.mp3")) {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ring02);
            } else if (sound.equalsIgnoreCase("ring03.wav")) {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ring03);
            } else {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.dingling);
            }
            Boolean isInlive = false;

            // Only the first camera whose mUID matches dev_uid, ignoring case, is checked. A uid
            // with no camera in the list leaves isInlive false.
            for (MyCamera camera : DeviceInfoFragment.CameraList) {
                Debug_Log.d(TAG, "uid = " + camera.mUID + " camera.bIsInLive = " + camera.bIsInLive);
                if (camera.mUID.equalsIgnoreCase(dev_uid)) {
                    if (camera.bIsInLive) {
                        isInlive = true;
                    }
                    break;
                }
            }


            Boolean mIsForeground = isForeground(context);
            Debug_Log.d(TAG, "mIsForeground = " + mIsForeground);

            // There are three outcomes. In front with event type "2000" shows nothing. A camera in
            // live view shows nothing. Everything else posts under id 1, which replaces any
            // earlier notification with that id, including ones from showNotificationCam.
            if (mIsForeground && dev_type.equals("2000"))//如果在前台
            {
                Debug_Log.d(TAG, "mIsForeground = " + mIsForeground + " et =2000");
            } else if (isInlive) {
                Debug_Log.d(TAG, "isInlive = " + isInlive);
            } else {
                notificationManager.notify(1, notification);
            }
            // The broadcast does not depend on the branch above. For example, in front with event
            // type "2000" and no live view sends no system notification but does broadcast. In
            // front while live sends neither.
            if (mIsForeground && !isInlive)//如果在前台
            {
                // 发送自定义广播
                Intent localIntent = new Intent("pushReceiver");
                // The same bundle is reused, so the broadcast carries dev_uid and event_type as
                // well as the push_* keys. Intent.putExtras copies entries, so these additions do
                // not reach the tap intent built earlier.
                bundle.putString("push_dev_uid", dev_uid);
                bundle.putString("push_dev_alert", dev_alert);
                bundle.putString("push_event_type", dev_type);
                bundle.putString("push_sound", sound);
                localIntent.putExtras(bundle);
                // This is a broadcast with the action "pushReceiver" and no target component, so
                // any receiver registered for that action gets it.
                context.sendBroadcast(localIntent);

            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    //显示摄像机消息
    private void showNotificationCam(Context context, String dev_uid, String dev_alert, String dev_type, Bitmap bitmap) {
        try {

            Debug_Log.d(TAG, "baidu push");

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", dev_uid);
            bundle.putString("event_type", dev_type);
            Intent intent = new Intent(context, DeviceInfoFragment.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(0xff2a3548).setSmallIcon(com.tutk.kalay.R.drawable.ic_push_white_s)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.tutk.kalay.R.drawable.ic_launcher_l));
            } else {
                builder.setSmallIcon(com.tutk.kalay.R.drawable.ic_launcher_s)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.tutk.kalay.R.drawable.ic_launcher_l));
            }

            builder.setContentIntent(pendingIntent)
                    .setTicker(dev_alert).setAutoCancel(true)
                    .setContentTitle(context.getText(R.string.app_name)).setContentText(dev_alert).setFullScreenIntent(null, true);

            Notification notification = builder.build();

            // This starts with full defaults (sound, vibration and lights). The loop below reduces
            // them to lights only when the matching camera is in live view.
            notification.defaults = Notification.DEFAULT_ALL;

            for (MyCamera camera : DeviceInfoFragment.CameraList) {
                Debug_Log.d(TAG, "uid = " + camera.mUID + " camera.bIsInLive = " + camera.bIsInLive);
                if (camera.mUID.equalsIgnoreCase(dev_uid)) {
                    // only lights while the camera is in live view
                    if (camera.bIsInLive) {
                        notification.defaults = Notification.DEFAULT_LIGHTS;
                    } else {
                        notification.defaults = Notification.DEFAULT_ALL;
                    }
                    break;
                }
            }


            Boolean mIsForeground = isForeground(context);
            Debug_Log.d(TAG, "mIsForeground = " + mIsForeground);

            {
                // This variant always posts, under the same id 1 as showNotification, so the
                // newest alert from either one replaces the last.
                notificationManager.notify(1, notification);
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }


    /**
     * True while this app's process is in front. A null context gives false.
     */
    private boolean isForeground(Context context) {
        boolean isForeground = false;
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The app's own process, not its task: since Android 5.0 getRunningTasks returns the
            // caller's own tasks even while it is in the background, and none when no task is left.
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                // A match is counted only for a process whose name equals the package name and
                // whose importance is exactly IMPORTANCE_FOREGROUND. Visible or service importance
                // gives false.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(context.getPackageName())) {
                    isForeground = true;
                }
            }
        }
        return isForeground;
    }

}
