/*
 * Stores crash logs as files in a crash directory and uploads them to a fixed server as a
 * multipart POST. doWReportFile appends one formatted entry to a file and uploads that raw file at
 * once. uploadFile instead zips the whole crash directory and uploads the archive. In both cases
 * the server reply is parsed as UserInfo, and if ret is 0 the crash directory is cleared. A single
 * shared instance is created lazily through getInstance.
 */
package com.beltenor.aicam.utils;

import android.text.TextUtils;
import android.util.Log;

import com.beltenor.aicam.activity.MainApplication;
import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.bean.UserInfo;
import com.beltenor.aicam.http.CommonsUtil;
import com.beltenor.aicam.http.FileUtils;
import com.beltenor.aicam.http.TimeUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class ReportCrashUtils {
    /**
     * Computed once, when the singleton is built, so every uploadFile call in one process writes
     * the same archive name. Colons are stripped from the MAC, so "AA:BB" becomes "AABB".
     */
    private String zipFileName = TimeUtil.getYMDHMSTime()+"_"+ CommonsUtil.getMac(PortalActivity.mPortalActivity).replace(":","");
    private String path = FileUtils.getCrashPath("");
    private String uploadPath = FileUtils.getCrashPath(zipFileName+".zip");
    /**
     * volatile, so threads going through the double-checked lock in getInstance see a fully built
     * instance. sLock is a zero-length array used only as the monitor.
     */
    private static volatile ReportCrashUtils instance;
    private static final byte[] sLock = new byte[0];
    private String reportfilName;
    
    public static ReportCrashUtils getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new ReportCrashUtils();
                }
            }
        }
        return instance;
    }

    /* 上传文件至Server的方法 */
    public void uploadFile() {
        File crashDir = new File(path);
        File[] files = crashDir.listFiles();
        // If the directory is missing or empty, listFiles gives null or no entries, and nothing is
        // zipped or sent.
        if (files != null && files.length > 0){
            try {
                // ZipUtils skips any file named *.zip, so an earlier archive in the directory
                // is not packed into the new one.
                ZipUtils.zip(path, uploadPath);
                File file = new File(uploadPath);
                // ZipUtils.zip prints its own IO errors instead of throwing them, so the archive's
                // existence is checked before it is sent.
                if (file.exists() && file.getAbsolutePath().endsWith(".zip")) {
                    doUploadFile(file);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void doUploadFile(File file){
        StringBuilder uriStr = new StringBuilder("http://www.camserver.example:9091/cms/fileUpload!upload?");
        // The query carries versionName, phoneModel with spaces removed (for example "Pixel 7"
        // becomes "Pixel7") and type=4.
        uriStr.append("versionName=" + CommonsUtil.getVersionName(MainApplication.mContext)).append("&").append("phoneModel=" + SystemUtil.getSystemModel().replace(" ","")).append("&").append("type=" + "4");
        RequestParams params = new RequestParams(uriStr.toString());
        params.setAsJsonContent(true);
        List<KeyValue> fls = new ArrayList<>();
        fls.add(new KeyValue("file",file));
        // The file goes as the multipart part named "file", with UTF-8 encoding.
        MultipartBody body = new MultipartBody(fls,"UTF-8");
        params.setRequestBody(body);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("LDF","crashReport 上传成功 >>>>>>>>>>>>>>>>>"+s);
                UserInfo info = null;
                // An empty response leaves info null, so nothing is deleted and the logs stay for
                // a later upload.
                if (!TextUtils.isEmpty(s)) {
                    info = new Gson().fromJson(s, UserInfo.class);
                }
                // Only a reply with ret 0 clears the crash directory, so logs already accepted are
                // not sent again.
                if (info != null && info.ret == 0) {
                    FileUtils.deleteAllFilesOfDir(new File(path));
                    Log.i("LDF", "onSuccess delete");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.i("LDF","crashReport onError >>>>>>>>>>>>>>>>> message = "+throwable.getMessage()+"\n b= "+b );
                // On error, only uploadPath is passed for deletion; the log files under path are
                // kept.
                FileUtils.deleteAllFilesOfDir(new File(uploadPath));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.i("LDF","crashReport onFinished >>>>>>>>>>>>>>>>>");
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * The file name is the timestamp plus the version name. Two calls in the same second with the
     * same version therefore append to the same file, because the FileWriter opens it in append
     * mode.
     */
    public void doWReportFile(String log) {
        try {
            File filePath = new File(path);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            reportfilName = TimeUtil.getYMDHMSTime() +"_"+ CommonsUtil.getVersionName(PortalActivity.mPortalActivity);
            File file = new File(filePath + File.separator + reportfilName);
            if (!file.exists()) {
                file.createNewFile();
            }
            //write to file
            StringBuilder stringBuilder = new StringBuilder();
            // Each entry starts with the time, then the IMEI, brand and model in brackets joined
            // by underscores. The log text follows, then a line of asterisks.
            stringBuilder.append((TimeUtil.getYMDHMSTime() + "_["+ SystemUtil.getIMEI(PortalActivity.mPortalActivity) +"]_[" + SystemUtil.getDeviceBrand() + "]_["
                    + SystemUtil.getSystemModel() + "]_"));
            stringBuilder.append(log+"\n");
            stringBuilder.append("**********************************************\n");
            FileWriter fileWriter = new FileWriter(file,true);
            Log.d("crashReport","crash writer>>>>>>"+stringBuilder.toString());
            try {
                fileWriter.write(stringBuilder.toString());
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }
            // Sends this one uncompressed file. A ret 0 reply still clears the whole crash
            // directory.
            doUploadFile(file);
        }catch (IOException e){
            e.printStackTrace();
        }
    }
    
    
}
