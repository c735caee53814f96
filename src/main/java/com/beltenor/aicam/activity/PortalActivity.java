/*
 * Hosts the app's main screen as an ActivityGroup: it installs a custom action bar and embeds
 * DeviceInfoFragment or SystemConfigFragment activities into one container, keyed by tag, while a
 * third menu entry opens the device's gallery app. On creation it asks for storage, phone-state
 * and audio permissions, and starts crash reporting once read and write storage are granted. It
 * may jump straight into DetailActivity, and it asks a server for an app update, retrying a backup
 * URL once. An accepted update is downloaded, checked by checksum and signer set, then installed.
 * Progress reaches the bar from the download callback and from ApkStatus events received over
 * EventBus between onCreate and onDestroy.
 */
package com.beltenor.aicam.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.beltenor.aicam.bean.SendBean;
import com.beltenor.aicam.bean.UpdateInfo;
import com.beltenor.aicam.http.AsyncHttpUtil;
import com.beltenor.aicam.http.CommonsUtil;
import com.beltenor.aicam.http.FileUtils;
import com.beltenor.aicam.http.IUrlRequestCallBack;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.http.downloadManager.ApkStatus;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.http.downloadManager.DownloadCallback;
import com.beltenor.aicam.http.downloadManager.DownloadManager;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.utils.AndroidUtils.CallBackCDiglog;
import com.beltenor.aicam.utils.CrashHandler;
import com.beltenor.aicam.utils.ReportCrashUtils;
import com.beltenor.aicam.utils.SDKContants;
import com.beltenor.aicam.view.MyProgressBar;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.xutils.common.Callback;

public class PortalActivity extends ActivityGroup {
    /**
     * Set in onCreate to the instance being created; onDestroy does not clear it, so it keeps
     * pointing at the last PortalActivity created.
     */
    public static PortalActivity mPortalActivity;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private int READ_WRITE_GRANT = 1;
    private LinearLayout container;
    private TextView bar_title;
    private MyProgressBar mProgressBar;
    private Context mContext;
    private String currentTag;
    private View meun_config;
    private View meun_dev;
    private View meun_more;
    /**
     * Maps each tab tag to the decor view last returned for it, so a tab switch can hide the
     * previous view and reuse or replace the entry instead of stacking views in the container.
     */
    private Map<String, View> childViews = new HashMap<String, View>();
    private ImageView addBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Replaces the default action bar content with the custom navigation bar: the title starts
        // as the device label, the left button is hidden, and the right image becomes the add
        // button handled by btnListener.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.base_navigationbar);

        bar_title = (TextView) this.findViewById(R.id.navigationbar_title);
        bar_title.setText(getResources().getText(R.string.device));
        Button bar_lerft_btn = (Button) this.findViewById(R.id.navigationbar_left);
        bar_lerft_btn.setVisibility(View.GONE);
        addBtn = (ImageView) this.findViewById(R.id.iv_bar_right);
        addBtn.setImageResource(R.drawable.ic_adds);
        addBtn.setVisibility(View.VISIBLE);
        addBtn.setOnClickListener(btnListener);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_portal);
        mPortalActivity = this;
        mContext = this;
        container = (LinearLayout) this.findViewById(R.id.container);
        meun_dev = findViewById(R.id.meun_dev);
        meun_config = findViewById(R.id.meun_config);
        meun_more = findViewById(R.id.meun_more);
        mProgressBar = (MyProgressBar) this.findViewById(R.id.progressV);
        meun_more.setOnClickListener(btnListener);
        meun_dev.setOnClickListener(btnListener);
        meun_config.setOnClickListener(btnListener);
        // Both run before doHttpUpgradApp, which takes its primary and backup URLs from
        // SDKContants.
        SDKContants.init(this);
        DbHelperUtil.getInstance();
        requestWriteStory();
        // Selects and embeds the device tab under tag meun_dev first, so the screen opens on it,
        // matching the title set above.
        meun_dev.setSelected(true);
        startActivity("meun_dev", new Intent(this, DeviceInfoFragment.class));
        // isAutoInto may launch DetailActivity at once; the update check below still runs
        // afterwards.
        isAutoInto();
        doHttpUpgradApp(this,0);//请求升级APP
        // Registration lets onEventMainThread receive ApkStatus events until onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * On API 23+, if any of the four permissions is missing, all four are requested together and
     * onRequestPermissionsResult later decides whether crash handling starts. On older APIs, or
     * with everything already granted, crash handling and the upload of stored crash reports start
     * here immediately.
     */
    private void requestWriteStory() {
        if (Build.VERSION.SDK_INT >= 23
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
            Log.e("权限检测", "读或写文件权限未获取");
            // 缺少权限时, 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO}, READ_WRITE_GRANT);
        } else {
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(this);
            ReportCrashUtils.getInstance().uploadFile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the two storage permissions decide the outcome: a denied READ_PHONE_STATE or
        // RECORD_AUDIO does not matter. Both flags start true, so an empty results array leaves
        // them true. Example: write and read granted, audio denied, so crash reporting still
        // starts.
        boolean isWrite = true, isRead = true;
        for (int i = 0, len = permissions.length; i < len; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                    isWrite = false;
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                    isRead = false;
                }
            }
        }
        if (requestCode == READ_WRITE_GRANT) {
            if (isWrite && isRead) {
                CrashHandler crashHandler = CrashHandler.getInstance();
                crashHandler.init(this);
                ReportCrashUtils.getInstance().uploadFile();
            } else {
                Log.e("LDF", "读或写文件权限被拒绝");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus calls this on the main thread for each ApkStatus. The progress value is set first
     * in every case. 100 hides the bar, -1 shows the install_fail toast and hides it, and any
     * other value reveals the bar if it was hidden.
     */
    public void onEventMainThread(ApkStatus event) {
        mProgressBar.setProgress(event.getProgress());
        if (event.getProgress() == 100) {
            mProgressBar.setVisibility(View.GONE);
        } else if (event.getProgress() == -1) {
            CommonsUtil.showToast(mContext, mContext.getText(R.string.install_fail).toString());
            mProgressBar.setVisibility(View.GONE);
        } else if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shared by the add icon and the three menu entries. The add icon only posts a SendBean
     * carrying addBtn and leaves the handling to subscribers. The gallery entry leaves the tab
     * selection states unchanged.
     */
    private OnClickListener btnListener = new OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_bar_right:
                    EventBus.getDefault().post(new SendBean(SendBean.PROTAL_IPC, SendBean.MSG_IPC_ADD, addBtn));
                    break;
                case R.id.meun_more:
                    toGallery();
                    break;
                case R.id.meun_dev:
                    meun_dev.setSelected(true);
                    meun_config.setSelected(false);
                    bar_title.setText(getResources().getText(R.string.device));
                    // Uses the private startActivity(tag, intent) below, which embeds the activity
                    // rather than opening a new screen.
                    startActivity("meun_dev", new Intent(PortalActivity.this, DeviceInfoFragment.class));
                    break;
                case R.id.meun_config:
                    bar_title.setText(getResources().getText(R.string.configuration));
                    startActivity("meun_config", new Intent(PortalActivity.this, SystemConfigFragment.class));
                    meun_config.setSelected(true);
                    meun_dev.setSelected(false);
                    break;
            }
        }
    };


    /**
     * On API 15+ a selector intent for the gallery category is launched in a new task; below that,
     * the gallery category constant is passed as the intent action.
     */
    private void toGallery() {
        if (Build.VERSION.SDK_INT >= 15) {
            Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.CATEGORY_APP_GALLERY);
            startActivity(intent);
        }
    }

    /**
     * 自动进入
     */
    private void isAutoInto() {
        // Auto-entry needs both a matching network switch and at least one camera in the list.
        // A Wi-Fi network with the wifi switch qualifies, and so does any connected network with
        // the mobile switch.
        boolean wifi_into_switch = (boolean) SharedPreferencesUtils.getParam(this, "start_wifi_switch", false);
        boolean mobile_into_switch = (boolean) SharedPreferencesUtils.getParam(this, "start_mobile_switch", false);
        // The network type is queried twice, once for each clause. Example: on Wi-Fi with the wifi
        // switch off, the mobile switch on and one camera listed, the second clause holds and
        // DetailActivity opens. InitCamActivity.CameraList is read only at onCreate time, so
        // cameras added later do not trigger this.
        if (((AndroidUtils.getNetWorkType(this) == AndroidUtils.NETWORKTYPE_WIFI && wifi_into_switch)
                || (AndroidUtils.getNetWorkType(this) != AndroidUtils.NETWORKTYPE_INVALID && mobile_into_switch))
                && InitCamActivity.CameraList.size() > 0) {
            DetailActivity.startActivity(this);
        }
    }

    /**
     * count  0 主地址  1 备用地址
     */
    private void doHttpUpgradApp(Activity mActivity, final int count) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        // Request id 1 comes back as arg in the callbacks and is what urlRequestException matches.
        // The params map is empty. The response is parsed into UpdateInfo, and count picks the
        // primary or backup URL.
        AsyncHttpUtil.getInstance().doHttpTask(mActivity, 1, count == 0 ? SDKContants.DOMAIN_UPGRADE_URL : SDKContants.DOMAIN_UPGRADE_BACKUP_URL, AsyncHttpUtil.METHOD_GET, params, UpdateInfo.class, 2, new IUrlRequestCallBack() {
            @Override
            public void urlRequestStart(int arg) {

            }

            @Override
            public <T> void urlRequestComplete(int arg, T object) {
                final UpdateInfo mUpdateInfo = (UpdateInfo) object;
                // A usable reply needs a body, ret 0 and a result. The dialog appears only when
                // the server versionCode is strictly greater than the installed one: server 12
                // against installed 11 shows it, while 11 against 11 clears the upgradeApp cache.
                // A failed or empty reply also clears that cache.
                if (mUpdateInfo != null && mUpdateInfo.ret == 0 && mUpdateInfo.result != null) {
                    if (mUpdateInfo.result.versionCode > CommonsUtil.getVersionCode(PortalActivity.this)) {
                        String title = (String) (PortalActivity.this.getResources().getText(R.string.tips));
                        String dec = (String) (PortalActivity.this.getResources().getText(R.string.upgrade_dec));
                        // upgradeType is passed through to the dialog helper. Confirming starts
                        // upgrade, and cancelling does nothing.
                        AndroidUtils.DigUpgrade(PortalActivity.this, mUpdateInfo.result.upgradeType, title, dec, new CallBackCDiglog() {
                            @Override
                            public void resultOk() {
                                upgrade(mUpdateInfo);
                            }

                            @Override
                            public void resultCancel() {
                            }
                        });
                    } else {
                        FileUtils.deleteAllFilesOfDir(new File(FileUtils.getCacheDir("upgradeApp")));//删除安装包
                    }
                } else {
                    FileUtils.deleteAllFilesOfDir(new File(FileUtils.getCacheDir("upgradeApp")));
                }
            }

            @Override
            public void urlRequestException(int arg, int code, String des) {
                // Only a failure of request id 1 on the primary URL retries, once, with count 1. A
                // failure on the backup URL stops there, so at most two requests are made per
                // launch.
                switch (arg) {
                    case 1:
                        if (count == 0)
                            doHttpUpgradApp(PortalActivity.this, 1);
                        break;
                }

            }
        });
    }


    /**
     * Hides the current tag's view, then has the LocalActivityManager start or resume the activity
     * for the new tag. If the window's decor view differs from the cached one, the old view is
     * detached so the container keeps no stale copy. The decor view is added only when it has no
     * parent, so returning to a tab reuses the view already in the container.
     */
    private void startActivity(String tag, Intent intent) {
        // 切换之前， 将上一个view 隐藏
        if (currentTag != null) {
            View currentView = childViews.get(currentTag);
            if (currentView != null)
                currentView.setVisibility(View.GONE);
        }
        currentTag = tag;
        View originView = childViews.get(tag);
        Window window = getLocalActivityManager().startActivity(tag, intent);
        View decorView = window.getDecorView();
        // When the same tab is tapped again and the manager returns the same window, decorView
        // equals originView, so nothing is removed or re-added.
        if ((decorView != originView) && originView != null && (originView.getParent() != null)) {
            ((ViewGroup) originView.getParent()).removeView(originView);
        }
        childViews.put(tag, decorView);
        if (decorView != null) {
            decorView.setVisibility(View.VISIBLE);
            // FOCUS_AFTER_DESCENDANTS lets the embedded activity's own views take focus first; the
            // decor view gets it only if none of them wants it.
            decorView.setFocusableInTouchMode(true);
            ((ViewGroup) decorView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            if (decorView.getParent() == null)
                container.addView(decorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            decorView.requestFocus();
        }
    }


    /**
     * An already downloaded APK that passes the checks is installed with no network use. Otherwise
     * a network connection is required, and the file is downloaded to
     * FileUtils.getUpgradeFile(result.path), the same path downOverApk inspects, so a finished
     * download is found on the next attempt.
     */
    void upgrade(final UpdateInfo mUpdateInfo) {
        if (downOverApk(mUpdateInfo))
            return;
        if (!(CommonsUtil.isNetworkAvailable(mContext))) {
            AndroidUtils.showToast(mContext, mContext.getString(R.string.network_error));
            return;
        }
        DownloadCallback holder = new DownloadCallback(null) {

            @Override
            public void onStarted() {
                super.onStarted();
                Log.i("LDF", " onStarted ");
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                super.onLoading(total, current, isDownloading);

                Log.i("LDF", " onLoading total = " + total + " current = " + current);
                // Multiplying before dividing keeps the long arithmetic from truncating to zero:
                // total 4,000,000 with current 1,000,000 gives 100,000,000 / 4,000,000 = 25.
                mProgressBar.setProgress((int) ((100 * current) / total));

            }

            @Override
            public void onSuccess(File result) {
                super.onSuccess(result);
                Log.i("LDF", " onSuccess ");
                // After removing the finished entry from the download manager and hiding the bar,
                // downOverApk re-runs the checksum and signer checks on the new file. It installs
                // the file only if both pass; otherwise it deletes the file.
                DownloadManager.getInstance().removeDownload(getDownloadInfo(), true);
                mProgressBar.setVisibility(View.GONE);
                downOverApk(mUpdateInfo);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
                mProgressBar.setVisibility(View.GONE);
                // Cancellation and error both hide the bar and show the same install_fail toast;
                // neither touches the partly written file here.
                CommonsUtil.showToast(mContext, mContext.getText(R.string.install_fail).toString());
                Log.i("LDF", " onCancelled ");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ex.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                CommonsUtil.showToast(mContext, mContext.getText(R.string.install_fail).toString());
                Log.i("LDF", " onError " + ex.getMessage());

            }

        };
        DownloadManager.getInstance().startDownload(mUpdateInfo.result.path, FileUtils.getUpgradeFile(mUpdateInfo.result.path), true, false, null, holder);
    }

    /**
     * Returns true only when the file exists, matches result.checkSum and is signed like this app,
     * after launching the installer. A file that exists but fails either check is deleted so the
     * next upgrade downloads it again. A missing file just returns false.
     */
    private boolean downOverApk(UpdateInfo mUpdateInfo) {
        String downloadFile = FileUtils.getUpgradeFile(mUpdateInfo.result.path);
        File f = new File(downloadFile);
        Log.i("LDF", " downOverApk f.exists() = " + f.exists());
        if (f.exists()) {
            if (FileUtils.checkAPK(mContext, downloadFile, mUpdateInfo.result.checkSum)
                    && isSignedLikeThisApp(downloadFile)) {
                CommonsUtil.installApk(mContext, downloadFile);
                return true;
            } else {
                if (FileUtils.deleteFiles(downloadFile)) {
                    Log.d("upgradApp", "-----------APK文件删除再下载--");
                }

            }
        }
        return false;
    }

    /**
     * The archive must parse, carry at least one signature and declare this app's package name,
     * and the installed package must have signatures too. The signer sets are then compared, so
     * order and repeats don't matter but every signer must match: installed {A} with archive {A}
     * passes, while archive {A, B} fails. A NameNotFoundException yields false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
