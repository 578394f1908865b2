/*
 * Holds the latest push message as a static current instance: constructing one replaces it,
 * getMessage returns it, removeMessage clears it, and execute runs its script through CallDispatch
 * in the current script mode, returning null for an empty script.
 */
package com.calvolia.adapter.service;

import com.calvolia.app.AppSettings;
import com.calvolia.bridge.CallDispatch;

public class PushMessage {
	private static PushMessage instance;
	private String msgType;
	private String msgId;
	private String msgScript;
	private String msgCatalog;
	
	public PushMessage (String type,String group,String id,String script){
		instance = this;
		setPara (type,group,id,script);
	}
	
	public static PushMessage getMessage(){
		return instance;
	}
	
	public static void removeMessage(){
		instance = null;
	}
	
	public Object execute() {
		if (msgScript==null || msgScript.equals("")) return null;
		return CallDispatch.invoke(msgScript, AppSettings.current.scriptMode);
	}
	
	public void setPara (String type,String group,String id,String script){
		msgId = id;
		msgType = type;
		msgScript = script;
		msgCatalog = group;
	}
	
}
