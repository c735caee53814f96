package com.beltenor.aicam.utils;

import android.content.Context;
import android.util.Log;

import com.beltenor.aicam.http.CommonsUtil;
import com.beltenor.aicam.http.FileUtils;
import com.beltenor.aicam.http.TimeUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches exceptions no code caught: writes a crash log (time, app version, phone, thread and
 * stack trace) into the crash folder (FileUtils.getCrashPath), which ReportCrashUtils uploads at
 * the next start, then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/** Installs this handler as the default for all threads (once). */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashLog(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		}
	}

	/** Writes the crash log file into the crash folder. */
	private void saveCrashLog(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		PrintWriter pw = new PrintWriter(trace);
		ex.printStackTrace(pw);
		pw.flush();

		StringBuilder sb = new StringBuilder();
		sb.append("time=").append(TimeUtil.getYMDHMSTime()).append('\n');
		if (mContext != null) {
			sb.append("versionName=").append(CommonsUtil.getVersionName(mContext)).append('\n');
			sb.append("versionCode=").append(CommonsUtil.getVersionCode(mContext)).append('\n');
		}
		sb.append("brand=").append(SystemUtil.getDeviceBrand()).append('\n');
		sb.append("model=").append(SystemUtil.getSystemModel()).append('\n');
		sb.append("android=").append(SystemUtil.getSystemVersion()).append('\n');
		sb.append("thread=").append(thread == null ? "" : thread.getName()).append('\n');
		sb.append(trace.toString());

		String path = FileUtils.getCrashPath("crash_" + TimeUtil.getYMDHMSTime() + "_" + System.currentTimeMillis() % 1000 + ".log");
		FileWriter writer = null;
		try {
			writer = new FileWriter(path);
			writer.write(sb.toString());
			writer.flush();
		} catch (IOException e) {
			Log.e(TAG, "crash log not written", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
