package com.gardatia.jni;

import android.util.Log;

import com.gardatia.fun.KernelApp;
import com.gardatia.jni.entity.AidKernel;
import com.gardatia.jni.entity.CapkKernel;

import java.util.Iterator;
import java.util.List;

/**
 * @describe 该类主要用于控制底层内核的初始化，特有功能及获取本内核的信息都由此方法实现.
 */
public class BwKernel {

	/**
	 * Mode codes 10 to 19 are the only thing SetParameters receives to tell the blocks apart, so
	 * changing a value changes which block the native side is told it got.
	 */
	private final static int SET_PARAM = 10;
	private final static int SET_PARAM_INITKERNEL = SET_PARAM;
	private final static int SET_PARAM_TERMINALINFO = SET_PARAM + 1;
	private final static int SET_PARAM_KERNELCONFIG = SET_PARAM + 2;
	private final static int SET_PARAM_QVSDC = SET_PARAM + 3;
	private final static int SET_PARAM_QPBOC = SET_PARAM + 4;
	private final static int SET_PARAM_AMEX = SET_PARAM + 5;
	private final static int SET_PARAM_MASTRT = SET_PARAM + 6;
	private final static int SET_PARAM_DISCOVER = SET_PARAM + 7;
	private final static int SET_PARAM_MIR = SET_PARAM + 8;
	private final static int SET_PARAM_RUPAY = SET_PARAM + 9;


	/**
	 * Values passed as the type argument of GetVersion to select the module whose version is read.
	 */
	public final static int GET_VERSION_EMV = 1;
	public final static int GET_VERSION_VISA = 2;
	public final static int GET_VERSION_MASTER = 3;
	public final static int GET_VERSION_DISCOVER = 4;
	public final static int GET_VERSION_EXPRESS = 5;
	public final static int GET_VERSION_MIR = 6;
	public final static int GET_VERSION_RUPAY = 7;



	static {
		// Runs once at class initialization; if the library cannot be loaded, BwKernel fails to
		// initialize and no native method here can be called.
		System.loadLibrary("POS_EMV_Kernel");
	}

	/**
	 * 加载内核初始的相关参数
	 * 
	 * @param mode
	 *            参数类型
	 * @param dataLen
	 *            参数数据长度
	 * @param outData
	 *            参数数据
	 * @return
	 */
	private static native int SetParameters(int mode, int dataLen, byte[] outData);

	/**
	 * 添加AID参数
	 * 
	 * @param dataLen
	 *            数据参数长度
	 * @param outData
	 *            数据参数
	 * @return
	 */
	private static native int AddAidFun(int dataLen, byte[] outData);

	/***
	 * 清除AID参数
	 * 
	 * @return
	 */
	private static native int ClearAidFun();

	/**
	 * 添加Capk参数
	 * 
	 * @param dataLen
	 *            数据参数长度
	 * @param outData
	 *            数据参数
	 * @return
	 */
	private static native int AddCapkFun(int dataLen, byte[] outData);

	/**
	 * 清除Capk参数
	 * 
	 * @return
	 */
	private static native int ClearCapkFun();

	/**
	 * 添加异常文件参数
	 * 
	 * @param dataLen
	 *            数据长度
	 * @param data
	 *            数据
	 * @return
	 */
	private static native int InitialExceptionFilesFun(int dataLen, byte[] data);

	/**
	 * 发行者公共密钥吊销列表
	 * 
	 * @param dataLen
	 * @param data
	 * @return
	 */
	private static native int InitialPublicRevocationFun(int dataLen, byte[] data);

	/**
	 * 启动内核交易
	 * 
	 * @param dataLen
	 *            传入的数据长度
	 * @param inDatas
	 *            传入的数据
	 * @param outDatas
	 *            传出的数据
	 * @return
	 */
	private static native int StartKernelFun(int dataLen, byte[] inDatas, byte[] outDatas);

	/***
	 * 取消交易
	 * 
	 * @param dataLen
	 *            传入的数据长度
	 * @param inDatas
	 *            传入的数据
	 * @param outDatas
	 *            传出的数据
	 * @return
	 */
	private static native int CleanKernelFun(int dataLen, byte[] inDatas, byte[] outDatas);

	/**
	 * 获取内核版本
	 * 
	 * @param type
	 *            模块类型
	 * @param outData
	 *            模块版本
	 * @return 版本号长度
	 */
	private static native int GetVersion(int type, byte[] outData);

	/**
	 * 读取交易日志文件
	 * 
	 * @param dataLen
	 *            数据长度
	 * @param inDatas
	 *            输入数据
	 * @param outDatas
	 *            返回数据
	 * @return
	 */
	private static native int ReadCardLogFunFun(int dataLen, byte[] inDatas, byte[] outDatas);

	/**
	 * 初始entry point参数设置被用来通过内核指定终端和引进应配置标识和条目点参数。
	 * 
	 * @param dataLen
	 * @param outData
	 * @return
	 */
	public static int InitialEntryPoint(int dataLen, byte[] outData) {
		return SetParameters(SET_PARAM_INITKERNEL, dataLen, outData);
	}

	/**
	 * 内核配置项
	 * 
	 * @param dataLen
	 * @param outData
	 * @return
	 */
	public static int InitialKernelConfig(int dataLen, byte[] outData) {
		return SetParameters(SET_PARAM_KERNELCONFIG, dataLen, outData);
	}

	/**
	 * 初始化终端交易相关参数
	 * 
	 * @param dataLen
	 * @param outData
	 * @return
	 */
	public static int InitialTerminalInfo(int dataLen, byte[] outData) {
		return SetParameters(SET_PARAM_TERMINALINFO, dataLen, outData);
	}

	/**
	 * 初始化VISA非接参数
	 * 
	 * @param dataLen
	 * @param outData
	 * @return
	 */
	public static int InitialQvsdcParameter(int dataLen, byte[] outData) {
		return SetParameters(SET_PARAM_QVSDC, dataLen, outData);
	}

	/**
	 * 初始PBOC电子现金参数
	 * 
	 * @param dataLen
	 * @param outData
	 * @return
	 */
	public static int InitialQpbocParameter(int dataLen, byte[] outData) {
		return SetParameters(SET_PARAM_QPBOC, dataLen, outData);
	}

	/**
	 * 初始美国运通非接参数
	 * 
	 * @param dataLen
	 * @param outData
	 * @return
	 */
	public static int InitialAmexParameter(int dataLen, byte[] outData) {
		return SetParameters(SET_PARAM_AMEX, dataLen, outData);
	}

	/**
	 * 俄罗斯非接参数
	 * 
	 * @param dataLen
	 * @param outData
	 * @return
	 */
	public static int InitialMirParameter(int dataLen, byte[] outData) {
		return SetParameters(SET_PARAM_MIR, dataLen, outData);
	}

	/**
	 * 初始MASTERTPASS参数
	 * 
	 * @param dataLen
	 * @param outData
	 * @return
	 */
	public static int InitialMastrtParameter(int dataLen, byte[] outData) {
		return SetParameters(SET_PARAM_MASTRT, dataLen, outData);
	}

	/**
	 * 初始discover params
	 * 
	 * @param dataLen
	 * @param outData
	 * @return
	 */
	public static int InitialDiscoverParameter(int dataLen, byte[] outData) {
		return SetParameters(SET_PARAM_DISCOVER, dataLen, outData);
	}
	
	/**
	 * 初始RUPAY params
	 * 
	 * @param dataLen
	 * @param outData
	 * @return
	 */
	public static int InitialRupayParameter(int dataLen, byte[] outData) {
		return SetParameters(SET_PARAM_RUPAY, dataLen, outData);
	}


	/**
	 * 初始AID参数
	 * 
	 * @param AidKernel
	 * @return
	 */
	public static int InitialAidList(List<AidKernel> AidKernel) {
		// Clearing first makes each call replace the whole AID list; an empty list leaves the
		// kernel with no AIDs and still returns 0.
		ClearAidFun();
		for (AidKernel bean : AidKernel) {
			byte[] mAid = bean.build();
			// Stops at the first rejected entry and returns -1, so the entries added before it
			// stay loaded and the later ones are not added.
			if (0 != AddAidFun(mAid.length, mAid)) {
				Log.d("InitialAidList", "Erorr");
				return -1;
			}
		}
		return 0;
	}

	/**
	 * 初始化内核CAPK参数
	 * 
	 * @param CapkKernels
	 * @return
	 */
	public static int InitialCapkList(List<CapkKernel> CapkKernels) {
		// Same replace-then-add rule as InitialAidList: an empty list clears all CAPKs, and the
		// first rejected entry ends the load with -1.
		ClearCapkFun();
		for (CapkKernel bean : CapkKernels) {
			byte[] mCapk = bean.build();
			if (0 != AddCapkFun(mCapk.length, mCapk)) {
				Log.d("InitialCapkList", "Erorr");
				return -1;
			}
		}
		return 0;
	}

	/**
	 * 添加异常文件参数
	 * 
	 * @param dataLen
	 *            数据长度
	 * @param outData
	 *            数据
	 * @return
	 */
	public static int InitialExceptionFiles(int dataLen, byte[] outData) {
		return InitialExceptionFilesFun(dataLen, outData);
	}

	/**
	 * 添加发行者公共密钥吊销列表
	 * 
	 * @param dataLen
	 * @param outData
	 * @return
	 */
	public static int InitialIssuerPublicRevocation(int dataLen, byte[] outData) {
		return InitialPublicRevocationFun(dataLen, outData);
	}

	/**
	 * 启动内核交易
	 * 
	 * @param dataLen
	 *            传入的数据长度
	 * @param inDatas
	 *            传入的数据
	 * @param outDatas 传出的数据
	 *            
	 * @return
	 */
	public static int StartKernel(int dataLen, byte[] inDatas, byte[] outDatas) {
		return StartKernelFun(dataLen, inDatas, outDatas);
	}

	/**
	 * 结束交易
	 * 
	 * @param dataLen
	 * @param inDatas
	 * @param outDatas
	 * @return
	 */
	public static int CleanKernel(int dataLen, byte[] inDatas, byte[] outDatas) {
		return CleanKernelFun(dataLen, inDatas, outDatas);
	}

	/**
	 * 读取交易日志文件
	 * 
	 * @param dataLen
	 *            数据长度
	 * @param inDatas
	 *            数据
	 * @param outDatas
	 *            返回数据
	 * @return
	 */
	public static int ReadCardLogFun(int dataLen, byte[] inDatas, byte[] outDatas) {
		return ReadCardLogFunFun(dataLen, inDatas, outDatas);
	}

	/**
	 * 获取当前内核版本号
	 * 
	 * @return 版本号，获取失败时返回null
	 */
	public static String GetKernelVersion(int GetVersionmode) {
		// 20 * 2 = 40 bytes; the native return is used as the string length, so it must be -1 or
		// between 0 and 40, or new String throws.
		byte[] outData = new byte[20 * 2];
		int Ver = -1;
		if ((Ver = GetVersion(GetVersionmode, outData)) != -1) {
			// Decoded with the platform default charset.
			return new String(outData, 0, Ver);
		}
		return null;
	}

	/**
	 * 执行自定义功能接口，当前未实现，固定返回-1
	 * 
	 * @param signal_type
	 * @param syn_data
	 * @param syn_data_len
	 * @return -1
	 */
	public static int KernelCustomized(byte signal_type, byte[] syn_data, int syn_data_len) {
		return -1;
	}

	/**
	 * 内核回调入口，转交KernelApp通知上层处理
	 * 
	 * @param type
	 * @param outDatas
	 * @param dataLen
	 * @return
	 */
	public static String CallbackProcessEntryPoint(int type, byte[] outDatas, int dataLen) {
		// Goes through the singleton rather than a stored reference, so the handles registered on
		// KernelApp at call time serve the callback.
		return KernelApp.getKernelApp().callbackProcessEntryPoint(type, outDatas, dataLen);
	}
}
