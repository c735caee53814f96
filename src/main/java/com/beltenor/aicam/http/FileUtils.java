package com.beltenor.aicam.http;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.beltenor.aicam.activity.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Paths the app keeps its files under, and the file operations around them: the shared storage
 * root, the crash-log folder, the cache folders (upgrade packages) and the package checksum.
 */
public class FileUtils {
	/** The app's folder on the shared storage. */
	private static final String APP_DIR = "aicam";
	private static final String CRASH_DIR = "crash";
	private static final String UPGRADE_FILE = "upgrade.apk";

	/** The shared storage root, ending with a separator. */
	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/**
	 * Appends data to the file at path (created with its folders when missing).
	 */
	public static void writeFile(String path, byte[] data) {
		if (path == null || data == null) {
			return;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, true);
			out.write(data);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The crash-log folder on the shared storage joined with name; "" gives the folder itself
	 * (ending with a separator). The folder is created when missing.
	 */
	public static String getCrashPath(String name) {
		File dir = new File(getSdCardPath() + APP_DIR + File.separator + CRASH_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator + (name == null ? "" : name);
	}

	/**
	 * The folder sub inside the app's cache, ending with a separator, created when missing. The
	 * external cache is used when there is one, else the internal cache.
	 */
	public static String getCacheDir(String sub) {
		File base = null;
		Context context = MainApplication.mContext;
		if (context != null) {
			base = context.getExternalCacheDir();
			if (base == null) {
				base = context.getCacheDir();
			}
		}
		if (base == null) {
			base = new File(getSdCardPath() + APP_DIR + File.separator + "cache");
		}
		File dir = TextUtils.isEmpty(sub) ? base : new File(base, sub);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * The local file an upgrade package from url is saved to: the "upgradeApp" cache folder and
	 * the url's last path segment.
	 */
	public static String getUpgradeFile(String url) {
		String name = null;
		if (!TextUtils.isEmpty(url)) {
			name = Uri.parse(url).getLastPathSegment();
		}
		if (TextUtils.isEmpty(name)) {
			name = UPGRADE_FILE;
		}
		return getCacheDir("upgradeApp") + name;
	}

	/**
	 * True when the file at path exists and its MD5 digest (hex) equals checkSum, case ignored.
	 */
	public static boolean checkAPK(Context context, String path, String checkSum) {
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(checkSum)) {
			return false;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return false;
		}
		String md5 = getFileMD5(file);
		return md5 != null && md5.equalsIgnoreCase(checkSum.trim());
	}

	/** The MD5 digest of the file as lower-case hex, null when it cannot be read. */
	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Deletes the file, or a folder with everything in it. True when nothing is left at path.
	 */
	public static boolean deleteFiles(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		if (!file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			deleteAllFilesOfDir(file);
		}
		return file.delete();
	}

	/**
	 * Deletes the file; for a folder, deletes everything inside it (the folder itself stays).
	 */
	public static void deleteAllFilesOfDir(File path) {
		if (path == null || !path.exists()) {
			return;
		}
		if (path.isFile()) {
			path.delete();
			return;
		}
		File[] files = path.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteAllFilesOfDir(f);
			}
			f.delete();
		}
	}
}
