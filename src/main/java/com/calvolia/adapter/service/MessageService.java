/*
 * Android service that owns one shared network connection for push messages. onStart fills in
 * device, context, APN and settings state where missing, then builds the connection and starts its
 * long link for appId. The connection lives in a static field, so other code reaches it through
 * getNetConnection and getNetConfig, and onDestroy disposes it and clears appId and startService.
 * MessageReceiver reads the static service and boot flags to decide whether to start this service,
 * and setBoot2Data persists boot.
 */
package com.calvolia.adapter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.DeviceInfo;
import com.calvolia.adapter.data.ApnState;
import com.calvolia.adapter.storage.RecordStore;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.config.SettingsStore;
import com.calvolia.factory.ClassFactory;
import com.calvolia.mscapp.MscApp;
import com.calvolia.net.NetworkHttpHandler;
import com.calvolia.net.Telecommunications;
import com.calvolia.net.TelecomConfig;
import com.calvolia.util.ObjectUtils;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class MessageService extends Service {

	public static boolean service = true;
	public static boolean boot = false;
	public static boolean notifyinlist = false;
	public static boolean startService = false;
	private static Telecommunications sNetConnection = null;
	public static String appId;
	// The connection is created through ClassFactory only on first use, but every call
	// reinitialises it with appId, or an empty key, and starts its thread pool.
	private static void createNetWorkHttp(String url){
		
		if(sNetConnection == null){
			sNetConnection = (Telecommunications)ClassFactory.create("com.calvolia.adapter.service.MessageNetworkHttp");
		}
		String key = null;
		if(!ObjectUtils.isEmpty(appId)){
			key = appId;
		}else{
			key = "";
		}
		sNetConnection.init(key);
		sNetConnection.startThreadPool();
	}
	
	// Gives the live config only for the id the service currently runs for; returns null when the
	// ids differ or no connection exists.
	public static TelecomConfig getNetConfig(String appId){
		
		if(ObjectUtils.equals(appId, MessageService.appId)&&sNetConnection !=null){
			return ((NetworkHttpHandler)sNetConnection).mConfig;
		}
		return null;
	}
	
	public static Telecommunications getNetConnection(){
		return sNetConnection;
	}
	
	// A null id is ignored, so appId keeps its previous value.
	public static void setAppId(String id){
		if(id !=null){
			appId = id;
		}
	}
	
	public String getAppid(){
		return appId;
	}
	
	// Writes the flag into field 8 of the SYSSETTING table for the auto-run id and updates boot
	// only when that table exists and already has rows; otherwise, or on any exception, returns
	// false and boot is unchanged.
	public static boolean setBoot2Data(Boolean iboot,Context context){
		try{
			if(!RecordStore.isOpen()) 
				RecordStore.open(context);	
			Object dTable = RecordStore.open("SYSSETTING_"+MscApp.autoRunAppId, true);
			if(dTable != null){
				if(RecordStore.size(dTable)>0){
					RecordStore.setField(dTable,8, String.valueOf(iboot));									
					RecordStore.close(dTable);
					boot = iboot;
					return true;
				}
			}
		}catch(Exception e){
			// failures are reported as false
		}
		return false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		appId = null;
		MessageService.startService = false;
		
		if(sNetConnection != null){
			sNetConnection.dispose();
			sNetConnection = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// The model is read once; the three listed model strings map to modelType 1 to 3, and any
		// other model leaves modelType as it was.
		if(DeviceInfo.model == null){
			DeviceInfo.model = android.os.Build.MODEL;
			if("OMAP_SS".equals(DeviceInfo.model)){
				DeviceInfo.modelType = 1;
			}else if("OMS1_5".equals(DeviceInfo.model)){
				DeviceInfo.modelType = 2;
			}else if("generic".equals(DeviceInfo.model)){
				DeviceInfo.modelType = 3;
			}
		}
		
		if(AppContext.context == null){
			AppContext.context = this.getApplicationContext();
		}
		
		// APN setup and skin selection run only while no APN manager instance exists, so only once
		// per process.
		if(APNManager.getInstance() == null){
			APNManager.init(this.getApplicationContext());
			ApnState.apnState = 1;
			AppContext.selectSkin(SettingsStore.selectedSkin);
		}
		
		// An empty host URL triggers loading the auto-run id from config into both appId and
		// MscApp.autoRunAppId, followed by settings initialisation.
		if(ObjectUtils.isEmpty(SettingsStore.hostUrl)){
			appId = MscApp.autoRunAppId = AppContext.getConfigValue(AppContext.context, "AutoRunApplication");
			AppContext.initSettings(AppContext.context);
		}
		
		createNetWorkHttp(SettingsStore.hostUrl);
		// startService becomes true only once a connection exists; onDestroy resets it.
		if(sNetConnection != null){	
			startService = true;										
			((MessageNetworkHttp)sNetConnection).startServiceLongLink(appId);
		}
	}
	
}
