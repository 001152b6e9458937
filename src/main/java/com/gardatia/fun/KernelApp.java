package com.gardatia.fun;

import android.util.Log;

import com.gardatia.jni.ICertificationHandle;
import com.gardatia.jni.IKernelFun;
import com.gardatia.jni.IKernelHandle;
import com.gardatia.jni.KernelDispatcher;
import com.gardatia.jni.KernelFun;
import com.gardatia.jni.entity.StartKernel;
import com.gardatia.jni.load.ILoadParam;

import java.io.File;

/**
 * Process-wide entry point that forwards handles, callbacks and transaction requests to one shared
 * IKernelFun and its KernelDispatcher thread.
 */
public class KernelApp {
	private static final String TAG = KernelApp.class.getName();
	/**
	 * Created eagerly at class load; the private constructor keeps this the only instance, so
	 * every caller shares one dispatcher thread.
	 */
	private static KernelApp mKernelApp = new KernelApp();
	private IKernelFun mFun = new KernelFun();
	private KernelDispatcher dispatcher;
	/**
	 * Mutable statics shared by every user of the singleton.
	 */
	public static boolean RunKernelCertification = true; // 默认支持外部认证
	public static boolean RunKernelEMV = false;
	public static boolean RunKernelVISA = true;
	public static boolean RunKernelAMEX = false;
	public static boolean RunKernelDISCOVE = false;
	public static boolean RunKernelMIR = false;
	public static boolean RunKernelMASTRT = false;
	public static boolean RunKernelRUPYA = false;// RUPAY

	public static KernelApp getKernelApp() {
		return mKernelApp;
	}

	private KernelApp() {
		// The dispatcher wraps the same mFun, so handles set through this class reach the object
		// the dispatcher thread drives.
		dispatcher = new KernelDispatcher(mFun);
	}

	/**
	 * 设置内核处理实现类
	 * 
	 * @param mKernel
	 */
	public void setKernelHandle(IKernelHandle mKernel) {
		mFun.setKernelHandle(mKernel);
	}

	/**
	 * 该接口函数主要用于让专业的第三方可以通过此处处理认证的交易
	 * 
	 * @param mHandle
	 */
	public void setCertificationHandle(ICertificationHandle mHandle) {
		mFun.setCertificationHandle(mHandle);
	}

	/**
	 * 获取内核配置文件缓存加载相关参数的实现类
	 * 
	 * @param FileCacheDir
	 *            内核配置文件缓存路径
	 * @return 加载参数的实现类
	 */
	public ILoadParam getLoadParam(File FileCacheDir) {
		return dispatcher.getFileCacheDir(FileCacheDir);
	}

	/**
	 * 开启内核Jni处理线程，如果存在则不再开启。
	 * 
	 */
	public void start() {
		// mThreadRunning becomes true only once run() begins, so a start() issued before the
		// thread is scheduled still sees false.
		if (!dispatcher.isThreadRunning()) {
			quit(); // 停止上次相关线程
			Log.e(TAG, "dispatcher 开启");
			dispatcher.start();
		} else {
			Log.e(TAG, "dispatcher 已开启");
		}
	}

	/**
	 * 手动清除相关内存和线程
	 */
	public void clear() {
		mFun.KernelClear();
	}

	/**
	 * 清除内核数据并停止内核处理线程
	 */
	public void quit() {
		clear();
		dispatcher.quit();
	}

	/**
	 * 判断是否存在交易中 SDK正在等待使用交易服务，请调用callbackProcessEntryPoint继续完成本次交易
	 * 
	 * @return
	 */
	public boolean isTransactionProgress() {
		return dispatcher.isTransactionProgress();
	}

	/**
	 * 外部程序处理回调继续调用内核
	 * 
	 * @param type
	 *            交易状态报文
	 * @param data
	 *            交易数据
	 * @param retLen
	 *            交易数据长度
	 * @return 内核处理返回的字符串
	 */
	public String callbackProcessEntryPoint(int type, byte[] data, int retLen) {
		// BwKernel.CallbackProcessEntryPoint arrives here through the singleton, so it is served
		// by whatever handles were set on mFun.
		return dispatcher.CallbackProcessKernel(type, data, retLen);
	}

	/**
	 * 开始交易，该接口大部分处理耗时操作（含IO），故将耗时的操作放到子线程中处理。
	 * 
	 * @param mKernel
	 *            交易传入参数
	 */
	public void startTrans(StartKernel mKernel) {
		try {
			Log.e(TAG, "StartTrans mQueue.put ");
			// With the default capacity-1 queue this blocks while an earlier request is still
			// waiting to be taken; on interrupt the request is dropped and the caller's thread
			// keeps its interrupt.
			dispatcher.mQueue.put(mKernel);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}
}
