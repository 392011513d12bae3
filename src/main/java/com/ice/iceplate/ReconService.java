/*
 * Declares the JNI entry points of the plate recognition engine and a Java wrapper that chooses
 * the licence source before the native check. Callers create a handle, initialise it, process
 * frames, read results and finally release it, passing the same handle to each step.
 */
package com.ice.iceplate;

import android.content.Context;

import com.ice.entity.IceVlprInitParas;
import com.ice.entity.IceVlprProcParas;
import com.ice.entity.IceVlprRults;
import com.ice.entity.IceYUV422pImages;
import com.ice.util_jar.Mode;
import com.ice.util_jar.PathUtils;

public class ReconService {
	static {

		// Runs when the class is first used, so any call here first loads the native library; if
		// the library is missing, the load throws UnsatisfiedLinkError.
		System.loadLibrary("icevlprjavaDL");
	}
	
	
	
	// 读取授权方式，mode=1 表示使用TF卡上的授权文件
	public static int IceVlprAuth(String ActivateToken, Context context) {
		int returnAuth;
		// Mode 1 ignores the given token. With only one storage path it returns 8192 without
		// calling native code; otherwise the second path plus "/" becomes the token.
		int mode = Mode.getMode("mode.lsc", context);
		if (mode == 1) {// TF卡授权
			String[] filePaths = PathUtils.getPaths(context);
			if (filePaths.length == 1) {// 检测不到TF卡路径时
				returnAuth = 8192;
				return returnAuth;
			} else {
				// 授权文件存放的位置
				String authPath = filePaths[1] + "/";
				ActivateToken = authPath;
			}
		}

		returnAuth = IceVlprAuth(ActivateToken, mode, context);
		return returnAuth;
	}

	public static native int IceVlprAuth(String ActivateToken, int mode,
			Context context);

	/******************************************
	 **
	 **	   创建车牌识别句柄 
	 **
	 ******************************************/
	public static native long IceVlprCreat();

	/******************************************
	 **
	 **		获取车牌识别结果
	 **
	 ******************************************/
	public static native IceVlprRults IceVlprGetResult(long hVlpr);

	public static native int IceAutoRelease();

	public static native int getDataItem(String key, byte[] data, int[] size);

	/******************************************
	 **
	 **		设置初始化信息
	 **
	 ******************************************/
	public static native int IceVlprInit(long hVlpr, IceVlprInitParas initParas);

	public static native int setDataItem(String key, byte[] data, int size);

	/******************************************
	 **
	 **		处理图像信息进行识别
	 **
	 ******************************************/
	public static native int IceVlprProcess(long hVlpr,
			IceYUV422pImages imageData, IceVlprProcParas procParas);

	public static native int removeDataItem(String key);

	/******************************************
	 **
	 **		删除车牌识别句柄，销毁车牌识别对象
	 **
	 ******************************************/
	public static native int IceVlprRelease(long hVlpr);

}
