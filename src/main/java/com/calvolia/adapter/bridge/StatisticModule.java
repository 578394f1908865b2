package com.calvolia.adapter.bridge;

import android.content.Context;

import com.analytics.agent.EventAgent;
import com.calvolia.adapter.NativeServices;
import com.calvolia.mscapp.AppInstance;
import com.script.runtime.core.CallStack;
import com.script.runtime.core.ScriptObject;

/**
 * 统计模块
 *
 */
public class StatisticModule 
	extends ScriptObject{
	
	/**
	 * Created on first getInstance, which also captures the application context used by every
	 * event call.
	 */
	private static StatisticModule instance = null;
	
	private static Context appContext = null;
	
	private StatisticModule(){
		super(ScriptObject.basePrototype);
	}
	
	public static StatisticModule getInstance() {
		if (instance == null) {
			instance = new StatisticModule();
			appContext = AppInstance.getContext();
		}
		return instance;
	}

	@Override
	public void invoke(
			int msgType,
			CallStack args,
			int baseIdx,
			int argLength) {
		switch (msgType) {
		// In every case, when statistics are off the result is false and nothing is recorded.
		case 480001: {// public boolean isValid()
			if(NativeServices.statisticsEnabled) {
				args.put(baseIdx, true);
			} else {
				args.put(baseIdx, false);
			}
			break;
		}
		case 480002: {// public boolean eventTrigger()
			if(NativeServices.statisticsEnabled) {
				// Script arguments start at baseIdx + 2; a null label selects the variant without
				// a label.
				String eventId = args.getString(baseIdx + 2);
				String label = args.getString(baseIdx + 3);
				if(label == null) {
					EventAgent.event(appContext, eventId);
				} else {
					EventAgent.eventWithLabel(appContext, eventId, label);
				}
				args.put(baseIdx,  true);
			} else {
				args.put(baseIdx, false);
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
				args.put(baseIdx,  true);
			} else {
				args.put(baseIdx, false);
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
				args.put(baseIdx,  true);
			} else {
				args.put(baseIdx, false);
			}
			break;
		}
		// Arguments are event id, duration in milliseconds, then an optional label.
		case 480005: {// public boolean eventDuration()
			if(NativeServices.statisticsEnabled) {
				String eventId = args.getString(baseIdx + 2);
				double millis = args.getNumber(baseIdx + 3);
				String label = args.getString(baseIdx + 4);
				if(label == null) {
					// The cast drops the fraction: 1500.9 becomes 1500.
					EventAgent.eventDuration(appContext, eventId, (long)millis);
				} else {
					EventAgent.eventDurationWithLabel(appContext, eventId, label, (long)millis);
				}
				args.put(baseIdx, true);
			} else {
				args.put(baseIdx, false);
			}
			break;
		}
		default:
			super.invoke(
					msgType,
					args,
					baseIdx,
					argLength);
			break;
		}
	}

}
