/*
 * Forwards script statistics calls to EventAgent, using the Android context captured when the
 * instance is first created. Every call checks NativeServices.statisticsEnabled first. When it is
 * off, nothing is recorded and false is returned; when it is on, the event is recorded and true is
 * returned. A null label selects the unlabeled EventAgent variant.
 */
package com.calvolia.adapter.bridge;

import android.content.Context;

import com.analytics.agent.EventAgent;
import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.NativeServices;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

/**
 * 统计模块
 *
 */
public class StatisticModule 
	extends ScriptObject{
	
	private static StatisticModule instance = null;
	
	private static Context appContext = null;
	
	private StatisticModule(){
		super(ScriptObject.OBJECT_PROTOTYPE);
	}
	
	/**
	 * appContext is read from AppContext.context only on this first call; if that field is still
	 * null then, it stays null for all later events.
	 */
	public static StatisticModule getInstance() {
		if (instance == null) {
			instance = new StatisticModule();
			appContext = AppContext.context;
		}
		return instance;
	}

	@Override
	public void dispatch(
			int msgType,
			ScriptArray args,
			int baseIdx,
			int argLength) {
		switch (msgType) {
		case 480001: {// public boolean isValid()
			// Reports only the flag, without touching EventAgent.
			if(NativeServices.statisticsEnabled) {
				args.set(baseIdx, true);
			} else {
				args.set(baseIdx, false);
			}
			break;
		}
		case 480002: {// public boolean eventTrigger()
			if(NativeServices.statisticsEnabled) {
				// Arguments start at baseIdx + 2: the event id, then the label.
				String eventId = args.getString(baseIdx + 2);
				String label = args.getString(baseIdx + 3);
				if(label == null) {
					EventAgent.event(appContext, eventId);
				} else {
					EventAgent.eventWithLabel(appContext, eventId, label);
				}
				args.set(baseIdx,  true);
			} else {
				args.set(baseIdx, false);
			}
			break;
		}
		case 480003: {// public boolean eventBegin()
			if(NativeServices.statisticsEnabled) {
				String eventId = args.getString(baseIdx + 2);
				String label = args.getString(baseIdx + 3);
				if(label == null) {
					EventAgent.beginEvent(appContext, eventId);
				} else {
					EventAgent.beginEventWithLabel(appContext, eventId, label);
				}
				args.set(baseIdx,  true);
			} else {
				args.set(baseIdx, false);
			}
			break;
		}
		case 480004: {// public boolean eventEnd()
			if(NativeServices.statisticsEnabled) {
				String eventId = args.getString(baseIdx + 2);
				String label = args.getString(baseIdx + 3);
				if(label == null) {
					EventAgent.endEvent(appContext, eventId);
				} else {
					EventAgent.endEventWithLabel(appContext, eventId, label);
				}
				args.set(baseIdx,  true);
			} else {
				args.set(baseIdx, false);
			}
			break;
		}
		case 480005: {// public boolean eventDuration()
			if(NativeServices.statisticsEnabled) {
				// Here the duration sits between the id and the label, at baseIdx + 3. It is
				// truncated by the long cast, so 1500.9 ms is recorded as 1500.
				String eventId = args.getString(baseIdx + 2);
				double millis = args.getDouble(baseIdx + 3);
				String label = args.getString(baseIdx + 4);
				if(label == null) {
					EventAgent.eventDuration(appContext, eventId, (long)millis);
				} else {
					EventAgent.eventDurationWithLabel(appContext, eventId, label, (long)millis);
				}
				args.set(baseIdx, true);
			} else {
				args.set(baseIdx, false);
			}
			break;
		}
		default:
			super.dispatch(
					msgType,
					args,
					baseIdx,
					argLength);
			break;
		}
	}

}
