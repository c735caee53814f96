/*
 * Builds query-string requests to the push server at TPNSManager.URL and passes each one to a
 * TPNSTask to run. The public static fields hold the Baidu binding identity that every request
 * carries. register folds BAIDU_USERID and BAIDU_CHANNELID into its token, so both must be set
 * before it is called. mapping and unmapping link or unlink one device uid to this phone's udid.
 * syncMapping sends the full set of notifying uids as Base64 JSON, and unmappingAll unmaps each
 * camera and then sends an empty set.
 */
package com.baidu.push;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.tutk.kalay.camera.MyCamera;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPush {

    public static final String BAIDU_PUSH_API_KEY = "YOUR_BAIDU_PUSH_API_KEY";
    public static final String BAIDU_PUSH_SECRET_KEY = "YOUR_BAIDU_PUSH_SECRET_KEY";

    public static String BAIDU_APPID = "YOUR_BAIDU_APP_ID";
    public static String BAIDU_USERID = null;
    public static String BAIDU_CHANNELID = null;

    public static boolean mBindBaidu = false;
    private static final String TAG = BaiduPush.class.getSimpleName();

    public static void register(Context context) {
        StringBuilder urlbuilder = new StringBuilder();
        urlbuilder.append(TPNSManager.URL);
        urlbuilder.append("cmd=client&");
        urlbuilder.append("os=baidu&");
        urlbuilder.append("appid=").append(BAIDU_APPID).append("&");
        urlbuilder.append("udid=").append(TPNSManager.getUDID(context)).append("&");
        urlbuilder.append("lang=").append(TPNSManager.getLanguage()).append("&");
        // The token joins the two Baidu IDs with '@', for example userId "u1" and channelId "c9"
        // give "u1@c9". If this runs before they are set, StringBuilder appends the text "null"
        // for each one.
        urlbuilder.append("token=").append(BAIDU_USERID).append("@").append(BAIDU_CHANNELID).append("&");
        urlbuilder.append("dev=0");

        // The second constructor argument marks the kind of request: 0 for register here, 1 for
        // mapping, 2 for unmapping and 3 for both mapsync requests.
        TPNSTask task = new TPNSTask(context, 0);
        task.execute(urlbuilder.toString());
    }

    public static void mapping(Context context, String uid) {
        StringBuilder urlbuilder = new StringBuilder();
        urlbuilder.append(TPNSManager.URL);
        urlbuilder.append("cmd=mapping&");
        urlbuilder.append("os=baidu&");
        urlbuilder.append("appid=").append(BAIDU_APPID).append("&");
        urlbuilder.append("udid=").append(TPNSManager.getUDID(context)).append("&");
        urlbuilder.append("uid=").append(uid).append("&");
        urlbuilder.append("interval=").append("0");

        TPNSTask task = new TPNSTask(context, 1);
        // The uid is passed as a second execute argument alongside the URL, so the task receives
        // both.
        task.execute(urlbuilder.toString(), uid);
    }
    public static void unmapping(Context context, String uid) {
        StringBuilder urlbuilder = new StringBuilder();
        urlbuilder.append(TPNSManager.URL);
        urlbuilder.append("cmd=rm_mapping&");
        urlbuilder.append("os=baidu&");
        urlbuilder.append("appid=").append(BAIDU_APPID).append("&");
        urlbuilder.append("udid=").append(TPNSManager.getUDID(context)).append("&");
        urlbuilder.append("uid=").append(uid);

        TPNSTask task = new TPNSTask(context, 2);
        task.execute(urlbuilder.toString(), uid);
    }

    public static void syncMapping(Context context) {
        try {
            JSONArray jsonArray;
            jsonArray = new JSONArray();
            // Only devices with notification mode 1 are listed. For example, devices A, B and C
            // with modes 1, 0 and 1 give [{"uid":"A"},{"uid":"C"}], and an empty device list gives
            // "[]".
            for (DeviceInfo cameraItem : DeviceInfoFragment.DeviceList) {
                if (cameraItem.getNotification_mode() == 1) {
                    JSONObject object = new JSONObject();
                    object.put("uid", cameraItem.getDev_uid());
                    jsonArray.put(object);
                }
            }
            Log.i(TAG, "jsonArray = " + jsonArray.toString());
            // NO_WRAP keeps the Base64 text on one line so it stays inside a single query value;
            // Uri.encode escapes its '+', '/' and '=', so a '+' is not read as a space.
            // getBytes() uses the platform default charset, UTF-8 on Android.
            String urlBase64 = android.util.Base64.encodeToString(jsonArray.toString().getBytes(), Base64.NO_WRAP);
            StringBuilder urlbuilder = new StringBuilder();
            urlbuilder.append(TPNSManager.URL);
            urlbuilder.append("cmd=mapsync&");
            urlbuilder.append("os=baidu&");
            urlbuilder.append("appid=").append(BAIDU_APPID).append("&");
            urlbuilder.append("udid=").append(TPNSManager.getUDID(context)).append("&");
            urlbuilder.append("map=").append(Uri.encode(urlBase64));

            Log.i(TAG, "syncMapping: " + urlbuilder.toString());
            TPNSTask task = new TPNSTask(context, 3);
            task.execute(urlbuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
        解绑定所有的UID
     */
    public static void unmappingAll(Context context) {
        // This sends one rm_mapping request per camera, each in its own task, before the sync
        // request is built.
        for (MyCamera temp : DeviceInfoFragment.CameraList) {
            BaiduPush.unmapping(context, temp.getUID());
        }
        JSONArray jsonArray;
        // An empty array serialises to "[]", so the mapsync sent below lists no uids for this
        // udid.
        jsonArray = new JSONArray();
        String urlBase64 = android.util.Base64.encodeToString(jsonArray.toString().getBytes(), Base64.NO_WRAP);

        StringBuilder urlbuilder = new StringBuilder();
        urlbuilder.append(TPNSManager.URL);
        urlbuilder.append("cmd=mapsync&");
        urlbuilder.append("os=baidu&");
        urlbuilder.append("appid=").append(BAIDU_APPID).append("&");
        urlbuilder.append("udid=").append(TPNSManager.getUDID(context)).append("&");
        urlbuilder.append("map=").append(urlBase64).append("&");
        // This request adds interval=0, which the mapsync in syncMapping does not send.
        urlbuilder.append("interval=").append(0);


        Log.i(TAG, "unmappingAll: " + urlbuilder.toString());
        TPNSTask task = new TPNSTask(context, 3);
        task.execute(urlbuilder.toString());
    }

}
