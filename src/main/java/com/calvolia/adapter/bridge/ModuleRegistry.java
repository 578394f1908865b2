package com.calvolia.adapter.bridge;

import com.script.engine.core.ScriptObject;

/**
 * 设备模块注册
 */
public class ModuleRegistry {

	
	/**
	 * 注册设备模块提供的功能
	 * @param root 挂载各模块的根对象
	 */
	public static void registerModules(ScriptObject root) {
		
		///APS 模块
		root.put("APS", 
				MessageBridge.getInstance()
						.define("deleteMessage", 420001, 1) //删除消息
						.define("createMessage", 420002, 4) //添加消息 
						.define("setNumber", 420003, 1) //保存手机号码
						.define("getNumber", 420004, 0) //获得手机号码
						.define("getNotification", 420005, 0) //读取消息
						.define("resetService", 420006, 0) //重启服务
						.define("startService", 420007, 0) //启动服务
						.define("stopService", 420008, 0) //停止服务
						.define("setAPS", 420009, 1) //APS服务开关
						.define("hasAPS", 420010, 0) //APS服务是否开启
						.define("setBoot", 420011, 1) //设置开机启动
						.define("getBoot", 420012, 0) //获得开机启动设置
						.define("addPushListener", 420013, 1) //push消息监听
				);
		
		///Wifi 模块：wifi信息
		root.put("Wifi", PhoneBookBridge.getInstance()
				.define("state", 450001, -1) //状态属性
				.define("getScanResults", 450007, 0) //获取扫描结果
				.define("startListenWifiState", 450008, 0) //开始监听wifi变化
				.define("stopListenWifiState", 450009, 0) //停止监听wifi变化
				.define("getRememberedNetworks", 450010, 0) //返回WIFI存储的具体信息
				.define("connect", 450012, 1) //连接特定wifi
				.define("getCurrentNetowrkid", 450014, 0) //获取当前networkid
				.define("getCurrentSsid", 450015, 0) //获取当前ssid
				.define("isEnable", 450003, 0) //检查wifi状态
				.define("onScanComplete", 450016, -1) //扫描结果监听器属性
				);
		
		//STT 语音识别模块：开始语音识别
		root.put("STT", SttModule.getInstance()
				.define("start", 440001, 2) //开始语音识别任务
				.define("cancel", 440002, 0) //取消任务
				.define("onCompleted", 440003, -1)); //语音识别完成回调
		
		//Statistic 统计模块：事件统计
		root.put("Statistic", StatisticModule.getInstance()
				.define("isValid", 480001, 0) //系统模块是否可用
				.define("eventTrigger", 480002, 2) //事件触发
				.define("eventBegin", 480003, 2) //事件开始
				.define("eventEnd", 480004, 2) //事件结束
				.define("eventDuration", 480005, 3)); //事件时长
		
		//Barcode 二维码模块：二维码识别
		root.put("Barcode", BarcodeModule.getInstance()
				.define("QR", 490000, -1) //二维码格式属性
				.define("EAN13", 490002, -1) //13位条形码格式属性
				.define("EAN8", 490004, -1) //8位条形码格式属性
				.define("start", 490006, 2) //界面启动
				.define("cancel", 490007, 0) //界面取消
				.define("onBarcodeMarked", 490008, -1) //条码识别监听器属性
				.define("setManualInput", 490012, 1) //设置手动输入码
				.define("onBarcodeCanceled", 490010, -1) //取消监听器属性
				);
		
		//Gallery 相册模块：选择图片
		root.put("Gallery", GalleryModule.getInstance()
				.define("pickImage", 500001, 0) //打开系统相册
				.define("saveImage", 500002, 1) //保存图片
				.define("onPickImageFinished", 500003, -1)); //相册选择图片回调
	}
}
