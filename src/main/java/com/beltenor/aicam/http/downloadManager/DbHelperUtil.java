/*
 * Wraps one lazily created xUtils3 DbManager for database "mydb" at version 2 and offers save,
 * delete, update and query calls on it. Every data method is synchronized on the singleton, so
 * calls from different threads run one at a time. Errors are caught and reported as false or null
 * instead of thrown. The class implements the older xUtils DbUpgradeListener with an empty
 * onUpgrade, and that listener is not set on the DaoConfig built here.
 */
package com.beltenor.aicam.http.downloadManager;

import com.lidroid.xutils.DbUtils;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DbHelperUtil implements DbUtils.DbUpgradeListener {
	private static DbHelperUtil       dbHelper;
	private static String             dbname  = "mydb";
	private static int                version = 2;
	private final DbManager db;

	private DbHelperUtil() {
		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName(dbname).setDbVersion(version);
		db = x.getDb(daoConfig);
	}

	/**
	 * The second null check inside the lock keeps two racing threads from each building an
	 * instance.
	 */
	public static DbHelperUtil getInstance() {
		if (dbHelper == null) {
			synchronized (DbHelperUtil.class) {
				if (dbHelper == null) {
					dbHelper = new DbHelperUtil();
				}
			}
		}
		return dbHelper;
	}
	public DbManager getDbManager() {
		return db;
	}
	@Override
	public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

	}
	/**
	 * Returns true only when the insert raised no DbException.
	 */
	public synchronized boolean save(Object entity) {
		try {
			db.save(entity);
			return true;
		} catch (DbException e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public synchronized boolean saveBindingId(Object entity) {
		try {
			db.saveBindingId(entity);
			return true;
		} catch (DbException e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Deletes the rows whose colun column equals value, and catches any Exception, not only
	 * DbException.
	 */
	public synchronized boolean deleteCriteria(Class<?> entity, String colun,
			Object value) {
		try {
			db.delete(entity,
					WhereBuilder.b(colun, "=", value));
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return false;
	}
	public synchronized boolean delete(Object entity) {
		try {
			db.delete(entity);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Delegates to saveOrUpdate, so an entity with no stored row may be inserted rather than
	 * updated.
	 */
	public synchronized boolean update(Object entity) {
		try {
			db.saveOrUpdate(entity);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 
	 * update(bean, "name", "password"); 只更新name和password其他字段不变。
	 * @param entity
	 * @param value
	 * @return
	 */
	public synchronized boolean update(Object entity,String... value) {
		try {
			db.update(entity,value);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns the first match, or null. A DbException also gives null, so callers cannot tell a
	 * missing row from a failure.
	 */
	public synchronized  <T> Object searchBykey(Class<T> cla, String key, Object value) {
		Object info = null;
		try {
			info = db.selector(cla)
					.where(WhereBuilder.b(key, "=", value)).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return info;
	}

	public synchronized   <T> List<T> search(Class<T> entity) {
		try {
			return db.findAll(entity);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * isDesc true sorts by key in descending order.
	 */
	public synchronized  <T> List<T> searchOrderByKey(Class<T> entity, String key, boolean isDesc) {
		try {
			return db.selector(entity).orderBy(key, isDesc).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sorts descending on a column literally named "id", so the entity's table must have one.
	 */
	public synchronized   <T> List<T> searchOrderByID(Class<T> entityClass) {
		try {
			return db.selector(entityClass)
					.orderBy("id", true).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Filters by column equal to value, then applies the same descending "id" order.
	 */
	public synchronized   <T> List<T> searchByColumn(Class<T> entityClass,String column,String value) {
		try {
			return db.selector(entityClass).where(WhereBuilder.b(column,"=",value))
					.orderBy("id", true).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	public synchronized   <T> List<T> findAll(Class<T> entityClass) {
		try {
			return db.selector(entityClass).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Swallows any exception without printing it and returns false.
	 */
	public synchronized  <T> boolean drop(Class<T> entityClass) {
		try {
			db.dropTable(entityClass);
			return true;
		} catch (Exception e) {
		}
		return false;
	}
}
