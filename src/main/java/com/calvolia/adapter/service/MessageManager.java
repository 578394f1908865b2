/*
 * Stores push messages in one private database, messages.db, with a pair of tables per
 * application. The application is taken from the text after the first underscore of a table name.
 * Every database call creates both tables if they are missing, so an application needs no setup.
 * msgManager inserts a row and then rebuilds the notification from the newest row; when a table is
 * empty, the notification is cancelled instead.
 */
package com.calvolia.adapter.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvolia.adapter.AppContext;

/**
 * The push messages of each application, in its tables MESSAGEINFO_&lt;app&gt; and
 * MESSAGECATALOG_&lt;app&gt;, and the notification (id 0, tagged with the application) that shows
 * the newest one. Tapping it broadcasts NOTIFICATION_ACTION_&lt;app&gt; with the message;
 * clearing it broadcasts CLEAR_NOTIFICATION.
 */
public class MessageManager {
	public static String appID;
	/**
	 * When set, used as the notification's application name; otherwise the application id is used.
	 */
	public static String appName;
	public static String msgTableName;
	public static String catalogTableName;
	/** True while the application starts; taps are not handled then. */
	public static boolean isStarting;
	/** The id of the newest message notified. */
	public static String msgID;

	private static final String INFO = "MESSAGEINFO_";

	/**
	 * Synchronized so that two threads do not run the CREATE statements at once; each call opens
	 * the database again.
	 */
	private static synchronized SQLiteDatabase database(String app) {
		SQLiteDatabase db = AppContext.context.openOrCreateDatabase("messages.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + INFO + app
				+ " (id TEXT, name TEXT, mscId TEXT, type TEXT, title TEXT, content TEXT, validity TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS MESSAGECATALOG_" + app + " (name TEXT)");
		return db;
	}

	private static String app(String table) {
		// Example: MESSAGEINFO_my_app gives my_app; with no underscore, indexOf gives -1 and the
		// whole name is returned.
		return table.substring(table.indexOf('_') + 1);
	}

	/** Deletes the rows of table whose field is value; how many were deleted. */
	public static int delRecordByField(String table, String field, String value) {
		// The value is bound as an argument, while table and field go into the SQL text as given.
		return database(app(table)).delete(table, field + " = ?", new String[] {value});
	}

	/** Stores a message for the application suffix and notifies it. */
	public static boolean msgManager(Context context, String suffix, String type, String sqn, String validity,
			String title, String content) {
		ContentValues row = new ContentValues();
		// The sequence number fills both id and mscId, and name is left null, so the tap's catalog
		// extra is null.
		row.put("id", sqn);
		row.put("mscId", sqn);
		row.put("type", type);
		row.put("title", title);
		row.put("content", content);
		row.put("validity", validity);
		if (database(suffix).insert(INFO + suffix, null, row) < 0) {
			return false;
		}
		// Notifying from the table rather than from the inserted values means the shown message is
		// whatever row is newest.
		sendMsgByLastRecord(context, INFO + suffix);
		return true;
	}

	/** Notifies the newest message of table, or takes the notification away when none is left. */
	public static void sendMsgByLastRecord(Context context, String table) {
		String app = app(table);
		try (Cursor c = database(app).rawQuery("SELECT id, name, mscId, type, title, content FROM " + table
				+ " ORDER BY rowid DESC LIMIT 1", null)) {
			if (!c.moveToFirst()) {
				removeNotification(context, 0, app);
				return;
			}
			msgID = c.getString(0);
			Intent tap = new Intent(MessageReceiver.NOTIFICATION_ACTION + "_" + app).setClass(context, MessageReceiver.class)
					.putExtra("APPLICATIONID", app).putExtra("APPLICATIONNAME", appName != null ? appName : app)
					.putExtra("id", c.getString(0)).putExtra("catalog", c.getString(1)).putExtra("mscId", c.getString(2))
					.putExtra("type", c.getString(3)).putExtra("script", c.getString(5));
			Intent clear = new Intent(MessageReceiver.CLEAR_NOTIFICATION_ACTION).setClass(context, MessageReceiver.class);
			// FLAG_UPDATE_CURRENT replaces the extras of a matching earlier pending intent, so a
			// tap carries the newest message; request codes 0 and 1 keep the tap and delete
			// intents apart.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating a channel that already exists does not make a second one, so this can run
			// for every notification.
			manager.createNotificationChannel(new NotificationChannel("push", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
			Notification notification = new Notification.Builder(context, "push").setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(c.getString(4)).setContentText(c.getString(5)).setAutoCancel(true)
					.setContentIntent(PendingIntent.getBroadcast(context, 0, tap, flags))
					.setDeleteIntent(PendingIntent.getBroadcast(context, 1, clear, flags)).build();
			// The tag app with id 0 gives each application one notification slot, so a new message
			// replaces the previous one.
			manager.notify(app, 0, notification);
		}
	}

	/** Takes away notification id of the application appId. */
	public static void removeNotification(Context context, double id, String appId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(appId, (int) id);
	}

	/** The number of messages not yet read in table. */
	public static int getMsgNum(String table) {
		try (Cursor c = database(app(table)).rawQuery("SELECT COUNT(*) FROM " + table, null)) {
			// Counts every row of the table.
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
	}
}
