/*
 * Singleton script interface for push messages. It deletes and counts stored messages, starts and
 * stops the push service, and queues script callbacks that wait for pushed data. Callbacks added
 * by method 420013 go into a static queue. The first one added to an empty queue posts event 21
 * with the current PushMessage, and EventDispatcher routes that event to flushPending.
 * flushPending calls every queued callback with a PushMessageBridge and then removes the message.
 * removePending drops the entries belonging to a given target.
 */
package com.calvolia.adapter.bridge;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PushMessage;
import com.calvolia.bridge.CallDispatch;
import com.calvolia.app.AppSettings;
import com.calvolia.net.NetManager;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;

import java.util.Vector;

public class MessageBridge extends ScriptObject {
	private static final ScriptObject methodTable;
	private static MessageBridge instance = null;
	
	String tableSuffix;
	static 
	{
		methodTable = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE);
	}
	/**
	 * The queue is created here, so the static removePending finds it null until the first
	 * getInstance call.
	 */
	private MessageBridge(){
	  super(methodTable);
	  pendingMessages = new Vector<Object[]>();
	  // The returned number becomes the suffix of this bridge's message table name; for example, 7
	  // gives "MESSAGEINFO_7" in getCount.
	  int n = CallDispatch.request(1, 0, null, null);
	  tableSuffix = String.valueOf(n);
	}
	
	public static MessageBridge getInstance(){
	  if(instance == null){
	    instance = new MessageBridge();
	  }
	  return instance;
	}
	
@Override
public void dispatch(int methodNumber, ScriptArray dispatch, int rt, int paramCount){
	
	switch(methodNumber){
	    //delMessage
		case 420001:
			boolean blDel = true;
			String msgID = dispatch.getString(rt + 2);
			try{
				AppSettings.init();
				// Deletion targets the table named from the app id. getCount, by contrast, uses
				// the table named from tableSuffix.
				String tableName = "MESSAGEINFO_" + AppSettings.current.appId;
				int re = MessageManager.delRecordByField(tableName,"id", msgID);
				// The last remaining record is re-sent only when a row was actually deleted. When
				// zero rows are deleted, the call reports false.
				if (re > 0)
				{
					MessageManager.sendMsgByLastRecord(AppContext.context, tableName);
					blDel = true;
				}
				else
				{
					blDel = false;
				}
			}catch(Exception e){
				blDel = false;
			}
			dispatch.set(rt, blDel);
			break;
		//sendMessage
		case 420002:
			boolean isSuc = true;
			// Reads the sequence, title, content and validity strings from rt+2 to rt+5. With
			// fewer than two arguments it reports false without calling the manager.
			if (paramCount >= 2) {
				String sqn = dispatch.getString(rt + 2);
				String tlt = dispatch.getString(rt + 3);
				String ctt = dispatch.getString(rt + 4);
				String vld = dispatch.getString(rt + 5);
				try {
					isSuc = MessageManager.msgManager(AppContext.context,tableSuffix, "servermsg", sqn, vld,tlt, ctt);
				} catch (Exception e) {
					isSuc = false;
				}
			} else {
				isSuc = false;
			}
			dispatch.set(rt, isSuc);
			break;
		//removeBars
		case 420003:
			boolean blRemove = true;
			Double notifyID = dispatch.getDouble(rt + 2);
			try
			{
				AppSettings.init();
				MessageManager.removeNotification(AppContext.context, notifyID,AppSettings.current.appId);
			}catch (Exception e){
				blRemove = false;
			}
			dispatch.set(rt, blRemove);
			break;
		//getCount
		case 420004:
			String strtableName = "MESSAGEINFO_" + tableSuffix;
			int unreadmsg = MessageManager.getMsgNum(strtableName);
			// The unread count is returned as a double.
			dispatch.set(rt, (double) unreadmsg);
			break;
		//getPushID
		case 420005:
			dispatch.set(rt, MessageManager.msgID);
			break;
		//startPush
		case 420006:
			// When the service flag is off, nothing is started and false is returned.
			if(!MessageService.service){ 
				dispatch.set(rt, false);
				break;
			}
			try{
				NetManager.startMsgService(null);
				dispatch.set(rt, true);
			}catch(Exception e){
				dispatch.set(rt, false);						
			}
			break;
		//isPushStart
		case 420007:
			// Starts the service only when it is not already running and the service flag is on.
			// In any other state it returns false without acting.
			boolean isPushStart = (!NetManager.isStartedService()) && (MessageService.service) ? true : false;
			if(!isPushStart){
				dispatch.set(rt, false);
			}else{
				try{
					NetManager.startMsgService(null);
					dispatch.set(rt, true);
				}catch(Exception e){
					dispatch.set(rt, false);						
				}
			}
			break;
		//isPushStop
		case 420008:
			// Stops the service only when it is running and the flag is on. It returns true when
			// the stop succeeds.
			boolean isPushStop = NetManager.isStartedService() && (MessageService.service) ? true : false;
			if(!isPushStop){
				dispatch.set(rt, false);
			}else{
				try{
					NetManager.stopMsgService();
					dispatch.set(rt, true);
				}catch(Exception e){
					dispatch.set(rt, false);						
				}
			}
			break;
		//stopPush
		case 420009:
			boolean blStop = dispatch.getBoolean(rt+2);
			// When the requested state already equals the flag, the result slot is left unset.
			// Otherwise the flag is updated only after the start or stop call succeeds.
			if(blStop == MessageService.service){
				
			}else{
				if(blStop){
					try{
						NetManager.startMsgService(null);
						MessageService.service = blStop;
						dispatch.set(rt, true);
					}catch(Exception e){
						dispatch.set(rt, false);						
					}
				}else{
					try{
						NetManager.stopMsgService();
						MessageService.service = blStop;
						dispatch.set(rt, true);
					}catch(Exception e){
						dispatch.set(rt, false);						
					}
				}
			}
			break;
		//getPushStopFlag
		case 420010:
			dispatch.set(rt, MessageService.service);
			break;
		// setOnpush2Data
		case 420011:
			boolean blOnpush2Data = MessageService.setBoot2Data(Boolean.valueOf(dispatch.getBoolean(rt+2)), AppContext.context); 
			dispatch.set(rt, blOnpush2Data);
			break;
		// getOnpush2Data
		case 420012:
			boolean blondata2 = MessageService.boot;
			dispatch.set(rt, blondata2);
			break;
		// addPendingTask
		case 420013:
			try {
				ScriptFunction cb = (ScriptFunction)dispatch.getObject(rt+2);
				// The target is captured now so that flushPending can later call the callback
				// against the target that registered it.
				Object target = CallDispatch.host.processSrc((byte)42, null, null, null, null);
				Object[] pendingEntry = {cb,target};
				
				boolean notify = false;
			    if (pendingMessages != null) {
			      // Only an entry added to an empty queue triggers a flush. Later entries wait for
			      // the flush that has already been requested.
			      if(pendingMessages.size() > 0){
			    	  notify = false;
			      }else{
			    	  notify = true;
			      }
		          pendingMessages.add(pendingEntry);
			    }else{
			      notify = true;
			    }
			    if(notify){
			      PushMessage msg = PushMessage.getMessage();
			      // When there is no current message, no event is posted and the entry stays in
			      // the queue.
			      if(msg != null){
			    	  CallDispatch.postEvent(target, this, 21, msg);//通知处理队列
			      }
			    }
				dispatch.set(rt, true);
			} catch (Exception e) {
				dispatch.set(rt, false);
				e.printStackTrace();
			}
			break;
		default:
			super.dispatch(methodNumber, dispatch, rt,  paramCount);  
			break;
		}
	}

	private static Vector pendingMessages;

	/**
	 * Walks from the end so that removing an entry never shifts the indexes still to be visited.
	 */
	public static void removePending(Object target){
		  if (pendingMessages != null && pendingMessages.size() > 0) {
		    for (int i = pendingMessages.size()-1; i>=0; i--) {
		      Object[] item = (Object[])pendingMessages.get(i);
		      if (target != null && target.equals(item[1])) {
		        pendingMessages.remove(i);
		      }
		    }
		  }
		}

	public void flushPending(Object pushMessage){
		  // If the argument is not a PushMessage, including when it is null, callbacks receive a
		  // null bridge in slot 3.
		  PushMessageBridge bridge = pushMessage != null && pushMessage instanceof PushMessage
		                           ? new PushMessageBridge((PushMessage)pushMessage)
		                           : null;
		  if (pendingMessages != null && pendingMessages.size() > 0) {
		    ScriptArray params = new ScriptArray();
		    // Callbacks run newest first, and entries are not removed from the queue here.
		    for (int i = pendingMessages.size(); i > 0; --i) {
		      // Slot 4 of the shared params array is read before each call. Once it reads true,
		      // the message is removed and the remaining callbacks are skipped.
		      if(params.getBoolean(4)){
		        PushMessage.removeMessage();
		        return;
		      }
		      Object item = pendingMessages.get(i-1);
		      ScriptFunction cb = (ScriptFunction)((Object[])item)[0];
		      Object target = ((Object[])item)[1];
		      params.set(0, target);
		      params.set(1, target);
		      params.set(2, cb);
		      params.set(3, bridge);
		      cb.call(params, 1, 1);
		    }
		    PushMessage.removeMessage();
		  }
		}


	@Override
	public String toString() {
		return "[Object APS]";
	}
}
