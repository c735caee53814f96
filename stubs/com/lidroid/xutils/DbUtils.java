/*
 * Stand-in for com.lidroid.xutils.DbUtils of xUtils 2, written from the app's only user
 * (com.beltenor.aicam.http.downloadManager.DbHelperUtil, which implements the nested listener and
 * names DbUtils in its onUpgrade). Nothing in the app creates or registers either, so the class
 * holds only that type.
 */
package com.lidroid.xutils;

public class DbUtils {

	/** Told when a database is opened at a newer version than the one stored. */
	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}
}
