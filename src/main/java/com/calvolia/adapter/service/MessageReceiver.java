/*
 * Handles push-message broadcasts for the auto-run application. onReceive sorts broadcasts by
 * action: a notification action for MscApp.autoRunAppId goes to receive, the clear action removes
 * notifications, and any other action reads AutoRunApplication from the bundled control.xml and
 * starts the message service. receive decides whether the message belongs to the current
 * application, prunes that application's message and catalog tables, posts a notification from the
 * last record, brings the app forward and publishes the message as the current PushMessage. All
 * coordination runs through static fields on MscApp, MessageManager and SettingsStore, so
 * autoRunAppId must be known before receive runs.
 */
package com.calvolia.adapter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.Logger;
import com.calvolia.adapter.bridge.MessageBridge;
import com.calvolia.adapter.storage.RecordStore;
import com.calvolia.bridge.CallDispatch;
import com.calvolia.config.SettingsStore;
import com.calvolia.mscapp.MscApp;
import com.calvolia.startup.StartupMode;
import com.calvolia.util.ObjectUtils;
import com.calvolia.util.XmlNodes;
import com.calvolia.widget.WidgetHost;

import java.io.IOException;
import java.io.InputStream;

public class MessageReceiver extends BroadcastReceiver {

	/**
	 * The broadcast action actually matched is this prefix plus '_' and the auto-run id, e.g.
	 * NOTIFICATION_ACTION_app1 when autoRunAppId is app1.
	 */
	public static final String NOTIFICATION_ACTION = "NOTIFICATION_ACTION";
	
	/**
	 * Matched exactly, with no application suffix.
	 */
	public static final String CLEAR_NOTIFICATION_ACTION  = "CLEAR_NOTIFICATION";
	
	
	/**
	 * Returns quietly when the intent has no extras; otherwise all values come from string extras,
	 * any of which may be null.
	 */
	public static void receive(Context context,Intent intent) {
		Bundle b = intent.getExtras();
		if (b==null) return; 
		String _appId = b.getString("APPLICATIONID");
		String _appName = b.getString("APPLICATIONNAME");
		Logger.debug("APS MessageReceiver receive _appId=" + _appId);
		Logger.debug("APS MessageReceiver receive _appName=" + _appName);
		
		String _id = b.getString("id");
		String _type = b.getString("type");
		String _script = b.getString("script");
		String _catalog = b.getString("catalog");
		String _mscId = b.getString("mscId");
		// only messages addressed to the current application are handled
		boolean _isSend  = true;
		// In normal mode the id must equal the auto-run id, and a match also records the id and
		// name in MessageManager, where secure or startup mode and the clear action later read
		// them.
		if (!SettingsStore.secureMode && !StartupMode.isActive()) {
			_isSend = ObjectUtils.equals(_appId,MscApp.autoRunAppId);
			if (_isSend) {
				MessageManager.appID = _appId;
				MessageManager.appName = _appName;
			}
		}
		else _isSend = ObjectUtils.equals(_appId, MessageManager.appID);
		
		if (_isSend){
			// The record store has to be open before the table deletes below.
			if (!RecordStore.isOpen()) RecordStore.open(context);
			// Tables are per application, e.g. appId app1 gives MESSAGEINFO_app1 and
			// MESSAGECATALOG_app1.
			MessageManager.msgTableName = "MESSAGEINFO_" + _appId;
			MessageManager.catalogTableName = "MESSAGECATALOG_" + _appId;
			Logger.debug("APS MessageReceiver receive msgTableName=" + MessageManager.msgTableName);
			Logger.debug("APS MessageReceiver receive msgType=" + _type);
			
			// A catalog message removes that catalog entry and every stored message of the same
			// name; any other type removes messages with the same mscId plus the catalog entry,
			// but only when mscId is non-empty.
			if (_type.equals("catalog")) {
				MessageManager.delRecordByField(MessageManager.catalogTableName, "name", _catalog);
				MessageManager.delRecordByField(MessageManager.msgTableName, "name", _catalog);
			} else {
				Logger.debug("APS MessageReceiver receive mscId=" + _mscId);
				if (_mscId!=null && !_mscId.equals("")) {
					MessageManager.delRecordByField(MessageManager.msgTableName, "mscId", _mscId);
		            MessageManager.delRecordByField(MessageManager.catalogTableName, "name", _catalog);
				}
			}
			// Runs after the deletes so the notification reflects what is left in the message
			// table.
			MessageManager.sendMsgByLastRecord(context, MessageManager.msgTableName);
		}
		String packagename = "";
		// Outside secure mode the app is brought forward even when the message was for another
		// application: through the launcher's own intent in startup mode, otherwise through the
		// package's launch intent.
		if (!SettingsStore.secureMode) {
			if(StartupMode.isActive()) {
				Intent darg = MscApp.getLauncher().getIntent();
				context.startActivity(darg);
			} else {
				packagename = context.getPackageName();
				Intent i = context.getPackageManager().getLaunchIntentForPackage(packagename);
				Logger.debug("APS MessageReceiver receive packagename = " + packagename);
				// NEW_TASK is needed because a receiver's context has no activity task to start
				// into.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK ); 
				context.startActivity(i);
			}
		}
		if (_isSend){
			// The constructor stores itself as the static current message, so
			// PushMessage.getMessage returns it from here on.
			new PushMessage(_type,_catalog,_id,_script);
			try{
				// The message goes straight into the widget host only in startup mode with a
				// current host; any failure is printed and does not stop the receiver.
				if(StartupMode.isActive() && WidgetHost.getCurrent() != null){
					CallDispatch.dispatch(WidgetHost.getCurrent().target, MessageBridge.getInstance(), 21, PushMessage.getMessage(), true);
	            }
			}catch (Exception e) {
				e.printStackTrace();				
			}
		}
	}
	
	/**
	 * Loads the auto-run id from config when it is empty, because the notification action name is
	 * built from it.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.debug("MessageReceiver onReceive action=" + action);
		if (ObjectUtils.isEmpty(MscApp.autoRunAppId)) {
			MscApp.autoRunAppId = AppContext.getConfigValue(context, "AutoRunApplication");
		}
		Logger.debug("MessageReceiver onReceive mscAutoRunId=" + MscApp.autoRunAppId);
		// Messages arriving while MessageManager.isStarting is true are dropped, not queued.
		if(action.equals(NOTIFICATION_ACTION + '_' + MscApp.autoRunAppId)){			
				if (!MessageManager.isStarting) {
					receive(context,intent);
				} 
		}else if(action.equals(CLEAR_NOTIFICATION_ACTION)) {

			// Clears the notification for the auto-run id, then, if the application id for the
			// current mode differs from it, the one for that id as well.
			MessageManager.removeNotification(context,0,MscApp.autoRunAppId);
			String _appID = "";
			if (!SettingsStore.secureMode && !StartupMode.isActive()){
				_appID = AppContext.getConfigValue(context, "APPLICATIONID");
				Logger.debug("APS MessageReceiver onReceive _appId=" + _appID);
			} else {
				_appID = MessageManager.appID;
				Logger.debug("APS MessageReceiver onReceive MessageManager.appID=" + MessageManager.appID);
			}
			MessageManager.removeNotification(context,0,MscApp.autoRunAppId);
			if (!ObjectUtils.equals(_appID, MscApp.autoRunAppId))
				MessageManager.removeNotification(context,0,_appID);
		}else{
			// Each string child named AutoRunApplication sets autoRunAppId, trimmed, and starts
			// the service; read or parse failures are only logged, and the stream is closed in
			// finally either way.
			InputStream stream = null;
			try {
				stream = context.getAssets().open(
						"data/config/control.xml", AssetManager.ACCESS_STREAMING);
				if (stream != null) {
					Object xmlDoc = ObjectUtils.parseXml(stream);
					if(xmlDoc != null) {
						int nChild = XmlNodes.count(xmlDoc);
						for (int i = 0; i < nChild; ++i) {
							Object nodeTmp = XmlNodes.getChild( xmlDoc,i );
							if ("string".equals(XmlNodes.getType(nodeTmp))) {
								if ("AutoRunApplication".equals(XmlNodes.getAttribute(nodeTmp, "name"))) {
									MscApp.autoRunAppId = XmlNodes.getText( nodeTmp ).trim() ;
									Logger.debug("MessageReceiver onReceive _RunAPPID = " + MscApp.autoRunAppId);
									startService(context);
								}								
							}
					   }
				   }
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log("E", "open data/config/control.xml error");
			} finally {
				try {
					if(stream != null)
						stream.close();
				} catch (IOException e) {
					Logger.log("E", "fail to close InputStream when open data/config/control.xml");
				}
			}
		
		}
	}
	
	/**
	 * Settings are loaded first because MessageService.service and boot are read next; the service
	 * starts only when both are true, while auto-start is enabled in every case.
	 */
	private void startService(Context context){
		AppContext.initSettings(context);
		if (MessageService.service && MessageService.boot ) {
			Intent i=new Intent(context,MessageService.class);
			context.startService(i);
		} 
		AppContext.setAutoStart(context, true);
	}
}
