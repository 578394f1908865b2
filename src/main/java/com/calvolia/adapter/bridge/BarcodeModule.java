/*
 * Bridges barcode scanning to script code: the int dispatch serves the format constants, starts or
 * cancels the native scan screen, keeps a one-shot manual input code and holds the marked and
 * canceled callbacks, while the string dispatch receives scan results. Each result is first bound
 * to a context token from CallDispatch.host. A mark is mapped to a format number and handed to
 * postMarked, any other code fires the cancel callback, and the token is released afterwards.
 * fireCanceled reads the token field, so it relies on being called inside that dispatch.
 */
package com.calvolia.adapter.bridge;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.NativeServices;
import com.calvolia.bridge.CallDispatch;
import com.calvolia.bridge.DomUtil;
import com.calvolia.util.ObjectUtils;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;

/**
 * Barcode模块
 * 提供二维码识别
 *
 */
public class BarcodeModule 
	extends ScriptObject{
	
	private static BarcodeModule instance = null;
	public static final ScriptObject descriptor = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE);

	Object token = null;
	
	private String manualInput = null;
	
	public BarcodeModule() {
		super(descriptor);
	}
	
	/**
	 * Lazily creates the instance on the first call and returns the cached one after that; the
	 * constructor is public, so other instances can still be built.
	 */
	public static BarcodeModule getInstance() {
		if (instance == null) {
			instance = new BarcodeModule();
		}
		return instance;
	}
	
	public Object dispatch(
			String code,
			String eventType,
			String message) {
		
		if(code == null) {
			return null;
		}
		token = CallDispatch.host.processSrc(
				(byte) 42, null, null, this, null);
		// Any non-null code other than this exact string counts as a cancel. Formats are matched
		// by substring in the order QR, EAN_13, EAN_8, so "EAN_13" gives 2. An unmatched type
		// still posts with -1, but a null type or message posts nothing.
		if(code.equals("onBarcodeMarked")) {//识别到二维码
			
			if(eventType != null && message != null) {
				int codeFormat = -1;
				if(eventType.indexOf("QR") != -1) {
					codeFormat = 1;
				} else if( eventType.indexOf("EAN_13") != -1) {
					codeFormat = 2;
				} else if( eventType.indexOf("EAN_8") != -1) {
					codeFormat = 3;
				}
				postMarked(codeFormat, message);
			}
		} else {//识别已取消
			fireCanceled();
		}
		DomUtil.releaseContext(token);
		return null;
	}
	
	
	@Override
	public void dispatch(
			int msgType,
			ScriptArray args,
			int baseIdx,
			int argLength) {
		
		switch (msgType) {
		// Format constants are returned as the doubles 1.0, 2.0 and 3.0, the same numbers the
		// string dispatch passes to postMarked.
		case 490000: {// public static final QR 二维码格式
			args.set(baseIdx, 1.0);
			break;
		}
		case 490002:{// public static final EAN_13
			args.set(baseIdx, 2.0);
			break;
		}
		case 490004: {// public static final EAN_8 
			args.set(baseIdx, 3.0);
			break;
		}
		// Script arguments start at baseIdx + 2 and the result goes to baseIdx. Manual input stays
		// enabled unless argLength exceeds 1 and the second argument's text equals "false". The
		// stored manual input code is passed once and then cleared, so setManualInput must be
		// called before each start that needs it.
		case 490006: {// public void start 界面启动 ( callback , showScanRegionOnly , manualInputEnabled )
			boolean showScanRegionOnly = args.getBoolean(baseIdx + 2);
			boolean manualInputEnabled = true;
			if (argLength > 1) {
				String mie = args.getString(baseIdx + 3);
				if (!ObjectUtils.isEmpty(mie)) {
					manualInputEnabled = ObjectUtils.textEquals(mie, "false") ? false : true;
				}
			}
			args.set(
					baseIdx, 
					com.calvolia.adapter.AppContext.startBarcodeScan(
								this,
								manualInput, 
								showScanRegionOnly,
								manualInputEnabled));
			manualInput = null;
			break;
		}
		case 490007: {// public void cancel 界面取消
			NativeServices.cancelBarcodeScan();
			break;
		}
		case 490008:{// onBarcodeMarked属性get
			args.set(
					baseIdx,
					onMarkedCallback);
			break;
		}
		case 490009:// onBarcodeMarked属性set
			onMarkedCallback = (ScriptFunction) args
					.getObject(baseIdx);
			break;
		case 490010:{// onBarcodeCanceled属性get
			args.set(
					baseIdx, 
					onCanceledCallback);
			break;
		}
		case 490011: {// onBarcodeCanceled属性set
			onCanceledCallback = (ScriptFunction) args
					.getObject(baseIdx);
			break;
		}
		case 490012: {// setManualInput 设置手动输入码
			manualInput = args.getString(baseIdx + 2);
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
	
	
	ScriptFunction onMarkedCallback = null;
	
	/**
	 * 向模块表单回调发送条码数据
	 * @param code 条码格式
	 * @param rawData 条码内容
	 */
	public void postMarked(
			int code,
			String rawData) {
		NotifyRunnable nr = new NotifyRunnable(
				this, 
				code, 
				rawData);
		ObjectUtils.post(nr);
	}
	
	private ScriptFunction onCanceledCallback = null;
	
	/**
	 * 向模块表单回调发送扫描取消
	 */
	public void fireCanceled() {
		if (onCanceledCallback != null) {
			// Runs synchronously, unlike postMarked, which defers through a posted NotifyRunnable.
			// The array holds the token in slots 0 and 1 and the callback in slot 2, with nothing
			// after it.
			ScriptArray args = new ScriptArray();
			args.set(0, token);
			args.set(1, token);
			args.set(2, onCanceledCallback);
			onCanceledCallback.call(args, 1, 0);
		}
	}
}
