/*
 * Looks up incoming callers in a per-application SQLite database and shows the match as a floating
 * overlay. onCreate resolves the application id and data path, opens the file named by pbs_dbfile,
 * creates the recent table when missing and trims it to 20 rows. listenPhoneNumber, called from
 * PhoneStateReceiver, repeats that setup when the database is not open, queries the configured
 * table, draws the overlay and records the call in recent. Nearly all state is static, so the
 * static methods depend on onCreate having set windowManager, and onDestroy closes the database
 * and clears isRunning.
 */
package com.calvolia.adapter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.Logger;
import com.calvolia.adapter.data.DatabaseManager;
import com.calvolia.mscapp.MscApp;
import com.calvolia.storage.PathConfig;
import com.calvolia.util.ObjectUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PhoneStateService extends Service {
	/**
	 * The overlay currently on screen, null when none; showAddress and removeView keep at most one
	 * shown.
	 */
	private static LinearLayout addressView;
	private Context context;
	private static WindowManager windowManager;
	public static String appId;
	private static DatabaseManager dbManager;
	public static final String RECENTTABLE_NAME = "recent";
	private TelephonyManager telephonyManager;
	/**
	 * Lookup query prefix, built from the pbs_* settings on the first lookup and reused
	 * afterwards; it ends in "column=" so the quoted number can be appended.
	 */
	private static String sql;
	public static boolean pbs_boot = false;
	public static String pbs_dbfile = "";
	public static String pbs_dtable = "";
	public static String pbs_columnwhere = "";
	/**
	 * Index 0 is the column shown as the name, index 1 the column shown as the address line.
	 */
	public static String[] pbs_column = new String[2];
	/**
	 * Only "1" makes updateRecentTable write to the recent table; any other value leaves it
	 * untouched.
	 */
	public static String pbs_mode = "0";
	public static String pbs_rtable = "";
	/**
	 * Replaced in onCreate by sysParamDir plus data/apps/, the base under which each application's
	 * jsdata folder sits.
	 */
	public static String dataPath = PathConfig.sysParamDir;
	/**
	 * Set by PhoneStateReceiver from the running-service check and cleared in onDestroy; lookups
	 * happen only while it is true.
	 */
	public static boolean isRunning = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;
		if (PathConfig.sysParamDir == null) {
			AppContext.initSettings(this); // a new process: the settings as the launcher loads them
		}
		// The auto-run id is reloaded from config when either id is empty, and appId always
		// follows it.
		if (ObjectUtils.isEmpty(appId)
				|| ObjectUtils.isEmpty(MscApp.autoRunAppId))
			MscApp.autoRunAppId = AppContext.getConfigValue(context, "AutoRunApplication");
		appId = MscApp.autoRunAppId;
		dataPath = PathConfig.sysParamDir == null ? null : PathConfig.sysParamDir + "data/apps/";
		windowManager = (WindowManager) this
				.getSystemService(Service.WINDOW_SERVICE);
		this.telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		// When sysParamDir is still unknown, the path comes from the SysParamDIR config value
		// instead.
		if (ObjectUtils.isEmpty(dataPath)) {
			PathConfig.sysParamDir = AppContext.getConfigValue(context,
					"SysParamDIR");
			dataPath = PathConfig.sysParamDir + "data/apps/";
		}
		// The manager is created once and kept across service instances; an existing one is closed
		// here so it is reopened below.
		if (dbManager == null)
			dbManager = new DatabaseManager(dataPath + appId + "/jsdata/");
		else
			dbManager.close();
		if(!dbManager.opened){
			if(dbManager.open(pbs_dbfile)){
				if (!dbManager.tableExists(RECENTTABLE_NAME))
					dbManager
							.execute("CREATE TABLE IF NOT EXISTS "
									+ RECENTTABLE_NAME
									+ " (mobile text primary key not null ,dialtimes text not null,dialtime text ,dialmode text );");
			}
		}
		
		// Keeps only the 20 newest rows: rows are read oldest dialtime first and the first count
		// minus 20 are deleted, e.g. 23 rows delete the 3 oldest.
		if(dbManager.opened){
			Cursor cursor = dbManager
					.query("select mobile from " + RECENTTABLE_NAME
							+ " order by dialtime Asc");
			int cursorCount = cursor.getCount();
			if (cursorCount > 20) {
				cursor.moveToFirst();
				for (int i = 0; i < cursorCount - 20; i++) {
					String sql = "delete from " + RECENTTABLE_NAME
							+ " where mobile =" + quote(cursor.getString(0));
					dbManager.execute(sql);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dbManager != null) {
			if (dbManager.opened)
				dbManager.close();
			dbManager = null;
		}
		telephonyManager = null;
		isRunning = false;

	}

	/**
	 * Opens filepath in the existing manager and returns 0 whatever open reports; dbManager must
	 * already exist.
	 */
	public static int openDatabase(String filepath) {
		dbManager.open(filepath);
		return 0;
	}

	/**
	 * Every exception is caught and logged, so a failed lookup never propagates to
	 * PhoneStateReceiver.
	 */
	public static void listenPhoneNumber(Context _context, String _phoneNum) {
		try {
			if (ObjectUtils.isEmpty(appId))
				appId = AppContext.getConfigValue(_context,
						"AutoRunApplication");
			if (ObjectUtils.isEmpty(dataPath)) {
				PathConfig.sysParamDir = AppContext.getConfigValue(_context,
						"SysParamDIR");
				dataPath = PathConfig.sysParamDir + "data/apps/";
			}
			if (dbManager == null)
				dbManager = new DatabaseManager(dataPath + appId + "/jsdata/");
			if (dbManager != null) {
				// When the database is not open yet, the jsdata path, auto-run id and context are
				// refreshed before opening pbs_dbfile and creating the recent table, as onCreate
				// does.
				if (!dbManager.opened) {
					DatabaseManager._jsdataPath = dataPath + appId
							+ "/jsdata/";
					MscApp.autoRunAppId = appId;
					AppContext.refreshContext(_context);
					Logger.debug("PBS PhoneStateService listenPhoneNumber: jsdataPath = "
							+ DatabaseManager._jsdataPath);
					if (dbManager.open(pbs_dbfile)) {
						if (!dbManager.tableExists(RECENTTABLE_NAME))
							dbManager
									.execute("CREATE TABLE IF NOT EXISTS "
											+ RECENTTABLE_NAME
											+ " (mobile text primary key not null ,dialtimes text not null,dialtime text ,dialmode text );");
					}
				}
				// With a match, the first row's two columns are shown and the call is counted in
				// recent; without one, the bare number is shown and nothing is recorded.
				if (dbManager != null && isRunning && dbManager.opened && !ObjectUtils.isEmpty(_phoneNum)) {
					if(ObjectUtils.isEmpty(sql))
						sql = "select " + pbs_column[0] + ", " + pbs_column[1]
							+ " from " + pbs_dtable + " where "
							+ pbs_columnwhere + "=";
					// quotes in the number are doubled so it stays inside the SQL literal
					Cursor cursor = dbManager.query(sql + "'"
							+ _phoneNum.trim().replace("'", "''") + "'");
					Logger.debug("PBS PhoneStateService listenPhoneNumber dbquery: sql = "
							+ sql + _phoneNum.trim());
					if (cursor != null && cursor.getCount() > 0) {
						Logger.debug("PBS PhoneStateService listenPhoneNumber cursorCount = "
								+ cursor.getCount());
						String _name = "";
						String _address = _phoneNum;
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								cursor.moveToFirst();
								_name = cursor.getString(0);
								_address = cursor.getString(1);
							}
						}
						showAddress(_context, _name, _address);
						cursor.close();
						updateRecentTable(1, _phoneNum);
					} else {
						if (cursor != null)
							cursor.close();
						showAddress(_context, "", _phoneNum);
					}
				}
			}

		} catch (Exception e) {
			Logger.debug("PBS PhoneStateService listenPhoneNumber  Error !!!");
			e.printStackTrace();
		}

	}

	/**
	 * Replaces any current overlay with a non-focusable, non-touchable toast-type window holding
	 * the name in 22dip text above the address in 16dip text, offset 100 pixels down;
	 * windowManager must have been set by onCreate, and failures are only logged.
	 */
	private static void showAddress(Context context, String _name,
			String _address) {

		try {
			removeView();

			WindowManager.LayoutParams param = new WindowManager.LayoutParams();
			param.height = WindowManager.LayoutParams.WRAP_CONTENT;
			param.width = WindowManager.LayoutParams.WRAP_CONTENT;

			param.y += 100;

			param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			param.format = PixelFormat.TRANSLUCENT;
			param.type = WindowManager.LayoutParams.TYPE_TOAST;

			addressView = new LinearLayout(context);
			addressView.setOrientation(LinearLayout.VERTICAL);
			addressView.setGravity(Gravity.CENTER);

			TextView name = new TextView(context);
			name.setText(_name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

			TextView address = new TextView(context);
			address.setText(_address);
			address.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			addressView.addView(name, params);
			addressView.addView(address, params);

			windowManager.addView(addressView, param);

		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("PBS PhoneStateService showAddress is error !");
		}
	}

	/**
	 * Does nothing when no overlay is shown or onCreate has not run, so it can be called on every
	 * idle state.
	 */
	public static void removeView() {
		if (addressView != null && windowManager != null) {
			windowManager.removeView(addressView);
			addressView = null;
		}
	}

	/**
	 * Returns -1 when nothing is written, otherwise the result of dbManager.execute; only dmode 1
	 * together with pbs_mode "1" writes.
	 */
	public static int updateRecentTable(int dmode, String dphoneNum) {
		int i = -1;
		if (ObjectUtils.isEmpty(pbs_mode) && pbs_mode.equals("0"))
			return i;
		if (dmode == 1) {
			if (pbs_mode.equals("1")) {// 更新通话记录
				Cursor cursor = dbManager
						.query("select * from " + RECENTTABLE_NAME
								+ " where mobile = " + quote(dphoneNum));
				String s = "";
				if (cursor != null) {
					if (cursor.getCount() > 0) {// 更新数据
						cursor.moveToFirst();
						// Existing rows get dialtimes parsed, incremented and written back with
						// the current time, e.g. a stored 4 becomes 5; a non-numeric count throws
						// NumberFormatException, which listenPhoneNumber catches.
						int dialtimes = Integer.parseInt(cursor
								.getString(cursor.getColumnIndex("dialtimes"))
								.trim()) + 1;
						s = "update "
								+ RECENTTABLE_NAME
								+ " set dialtimes="
								+ dialtimes
								+ ",dialtime='"
								+ getSysDateTime()
								+ "',dialmode='i'"
								+ " where mobile ="
								+ quote(dphoneNum);

					} else {// 插入数据
						// A new number is inserted with dialtimes 1, the current time and dialmode
						// i.
						s = "insert into " + RECENTTABLE_NAME + " values("
								+ quote(dphoneNum) + ",1," + "'" + getSysDateTime()
								+ "'," + "'i'" + ")";
					}
					i = dbManager.execute(s);
					cursor.close();
				}
			}
		}
		return i;
	}

	/**
	 * Turns a value into an SQL string literal by doubling single quotes, e.g. a'b becomes 'a''b';
	 * value must not be null.
	 */
	private static String quote(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Local time as yyyy-MM-dd HH:mm:ss, a format whose text order matches time order, which the
	 * dialtime ordering in onCreate relies on.
	 */
	public static String getSysDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

}
