/*
 * Lets script code pick an image from the system gallery and save images into AppContext.imageDir.
 * Setting the onPickImageFinished callback records a context token from CallDispatch.host.
 * notifyPickFinished later invokes that callback with the chosen path, but only if the current
 * token is identical to the stored one and the widget runtime is not suspended.
 */
package com.calvolia.adapter.bridge;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.Logger;
import com.calvolia.adapter.device.ImageSaver;
import com.calvolia.bridge.CallDispatch;
import com.calvolia.bridge.DomUtil;
import com.calvolia.res.ResourcePaths;
import com.calvolia.util.ObjectUtils;
import com.calvolia.widget.WidgetRuntime;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;

import java.io.IOException;

/**
 * 打开系统相册模块
 *
 */
public class GalleryModule 
	extends ScriptObject{
	
	private static GalleryModule instance;

	public static final ScriptObject descriptor 
		= new ScriptObject(ScriptObject.OBJECT_PROTOTYPE);
	
	private Object token;
	
	private ScriptFunction callback;
	
	private GalleryModule() {
		super(descriptor);
	}

	public static GalleryModule getInstance() {
		if (instance == null) {
			instance = new GalleryModule();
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
			case 500001: {// String pickImage();
				args.set(
						baseIdx, 
						AppContext.pickImage(this));
				break;
			}
			
			// Returns true only when success ends as 1. A "res:" path is taken after the colon,
			// rejected if it has a ".." segment, joined to ResourcePaths.root and copied. Any
			// other path is resolved with DomUtil.resolvePath, must exist and must not end in
			// ".gif", and is saved through ImageSaver. The kept file name includes its leading
			// slash, so "res:img/a.png" is copied to imageDir + "/a.png".
			case 500002: {// Boolean saveImage(String imgPath);
				String imgPath = args.getString(baseIdx + 2);
				int success = -1;
				if (imgPath == null || imgPath.equals("")) {
					//传递的图片路径为空
				} else if (imgPath.startsWith("res:")) {
					String relPath = ObjectUtils.split(imgPath, ":")[1];
					if (hasNoParentSegment(relPath)) {
						String resPath = ResourcePaths.root
								+ relPath;
						String fileName = resPath.substring(resPath.lastIndexOf("/"),
								resPath.length());
						boolean copied = AppContext.copyImage(resPath,
								AppContext.imageDir + fileName);
						if (copied) {// 转换成功
							success = 1;
						}
					}
				
				} else {
					String url = DomUtil.resolvePath(imgPath);
					if (ObjectUtils.fileExists(url) && !url.endsWith(".gif")) {
						try {
							String path = url;
							String fileName = path.substring(path.lastIndexOf("/"), path.length());
							success = ImageSaver.save(path, AppContext.imageDir + fileName);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				
				if (success == 1) {// 转换成功
					args.set(baseIdx, true);
				} else {
					args.set(baseIdx, false);
				}
				break;
			}
			
			case 500003: {// onPickImageFinished
				args.set(
						baseIdx, 
						callback);
				break;
			}
			
			case 500004: {// onPickImageFinished
				// The token is captured when the callback is set, so a later pick finished under
				// another context fails the identity check in notifyPickFinished.
				token = CallDispatch.host.processSrc((byte) 42, null, null, this, null);
				callback = (ScriptFunction) args
						.getObject(baseIdx);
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

	/**
	 * 判断资源相对路径是否不含上级目录（..）片段
	 * @param relPath 资源相对路径
	 * @return 不含上级目录片段时返回true
	 */
	private static boolean hasNoParentSegment(String relPath) {
		// Backslashes are turned into slashes and each part is trimmed before comparing. So
		// "img\..\x" and "img/ .. /x" are rejected while "a/..b" passes; null is rejected.
		if (relPath == null) {
			return false;
		}
		String[] parts = relPath.replace('\\', '/').split("/");
		for (int i = 0; i < parts.length; i++) {
			if ("..".equals(parts[i].trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 当选择图片完成后回调onPickImageFinished
	 * @param path 图片路径
	 */
	public void notifyPickFinished(
			String path) {
		//检查当前执行者上下文
		Object currToken 
			= CallDispatch.host.processSrc(
					(byte) 42, 
					null, 
					null, 
					this, 
					null);
		boolean doing = true;
		if(!(currToken == token)) {
			doing = false;
		}
		if(WidgetRuntime.getInstance().suspended) {
			doing = false;
		}
		if(doing) {
			ScriptArray args = new ScriptArray();
			args.set(0, token);
			args.set(1, token);
			args.set(2, callback);
			// The path goes in slot 3, after the token in slots 0 and 1 and the callback in slot
			// 2.
			args.set(3, path);
			callback.call(args, 1, 1);
			Logger.debug("onPickImageFinished");
		}
		
	}
}
