/*
 * Runs the native kernel on its own thread, one transaction at a time. KernelApp puts StartKernel
 * requests into mQueue, and run() takes them one by one. For each request it sends the entry
 * point, terminal, config and per-scheme parameters, then the AID, CAPK, exception-file and
 * revocation lists from mLoadParam into the native kernel through BwKernel, then calls
 * KernelStart. getFileCacheDir must be called before a request is taken, because StartKernel reads
 * mLoadParam without a null check. The volatile flags let other threads see whether the thread is
 * running and whether a transaction is in progress.
 */
package com.gardatia.jni;

import android.os.Process;
import android.util.Log;

import com.gardatia.jni.entity.AidListKernel;
import com.gardatia.jni.entity.AmexParameter;
import com.gardatia.jni.entity.CapkListKernel;
import com.gardatia.jni.entity.ConfigKernel;
import com.gardatia.jni.entity.DiscoverParameter;
import com.gardatia.jni.entity.ExceptionFileListKernel;
import com.gardatia.jni.entity.MastrtParameter;
import com.gardatia.jni.entity.MirParameter;
import com.gardatia.jni.entity.QuicsParameter;
import com.gardatia.jni.entity.QvsdcParameter;
import com.gardatia.jni.entity.RevocationIPKListKernel;
import com.gardatia.jni.entity.RuPayParameter;
import com.gardatia.jni.entity.StartKernel;
import com.gardatia.jni.entity.TerminalInfoKernel;
import com.gardatia.jni.load.ILoadParam;
import com.gardatia.jni.load.LoadParam;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class KernelDispatcher extends Thread {
	private static final String TAG = "KernelDispatcher";
	/**
	 * The default constructor makes this an ArrayBlockingQueue of capacity 1, so at most one
	 * request waits while another is being processed.
	 */
	public final BlockingQueue<StartKernel> mQueue;// 传输队列

	private volatile boolean mQuit = false; // 是否已要求线程退出
	/**
	 * True only while StartKernel runs for a taken request; both the normal path and the catch
	 * block reset it.
	 */
	public volatile boolean mTransactionProgress = false;// 交易进展情况
	/**
	 * Set when run() starts and cleared only on the quit path, so it stays false until start() has
	 * actually run the thread.
	 */
	public volatile boolean mThreadRunning = false;// 该线程是否在运行
	private IKernelFun mKernelFun;
	private IKernelHandle mKernelHandle;
	private ICertificationHandle mCertificationHandle;

	private ILoadParam mLoadParam;// 内核相关配置目录

	public KernelDispatcher(IKernelFun mFun) {
		this(new ArrayBlockingQueue<StartKernel>(1), mFun, null);
	}

	/**
	 * 使用指定的队列创建内核处理线程
	 */
	public KernelDispatcher(BlockingQueue<StartKernel> queue, IKernelFun mFun, IKernelHandle mView) {
		mQueue = queue;
		mKernelFun = mFun;
		mKernelHandle = mView;
		// A null handle is not forwarded, so any handle already set on mFun is kept.
		if (mKernelHandle != null) {
			mKernelFun.setKernelHandle(mKernelHandle);
		}
	}

	/**
	 * 外部程序处理回调继续调用内核
	 * 
	 * @param type
	 *            交易状态报文
	 * @param outData
	 *            数据参数
	 * @param retLen
	 *            数据参数长度
	 * @return 内核处理返回的字符串
	 */
	public String CallbackProcessKernel(int type, byte[] outData, int retLen) {
		return mKernelFun.CallbackProcessKernel(type, outData, retLen);
	}

	/**
	 * 设置内核处理实现类
	 * 
	 * @param mHandle
	 */
	public void setKernelHandle(IKernelHandle mHandle) {
		mKernelHandle = mHandle;
		if (mKernelFun != null) {
			mKernelFun.setKernelHandle(mKernelHandle);
		}
	}

	/**
	 * 该接口函数主要用于让专业的第三方可以通过此处处理认证的交易
	 * 
	 * @param mHandle
	 */
	public void setCertificationHandle(ICertificationHandle mHandle) {
		mCertificationHandle = mHandle;
		if (mKernelFun != null) {
			mKernelFun.setCertificationHandle(mCertificationHandle);
		}
	}

	/**
	 * 获取内核配置文件缓存加载相关参数的实现类
	 * 
	 * @param FileCacheDir
	 *            内核配置文件缓存路径
	 * @return 加载参数的实现类，首次调用时创建
	 */
	public synchronized ILoadParam getFileCacheDir(File FileCacheDir) {
		// Only the first call creates LoadParam; a different directory passed later is ignored.
		// synchronized ensures that two first calls made at the same time still create only one
		// instance.
		if (mLoadParam == null) {
			mLoadParam = new LoadParam(FileCacheDir);
		}
		return mLoadParam;
	}

	/**
	 * 判断是否存在交易中 SDK正在等待使用交易服务，请调用callbackProcessEntryPoint继续完成本次交易
	 * 
	 * @return
	 */
	public boolean isTransactionProgress() {
		return mTransactionProgress;
	}

	/**
	 * 内核JNI线程的开启
	 * 
	 * @return
	 */
	public boolean isThreadRunning() {
		return mThreadRunning;
	}

	/**
	 * Forces this dispatcher to quit immediately. If any requests are still in
	 * the queue, they are not guaranteed to be processed.
	 */
	public void quit() {
		// Set before interrupt() so the interrupted take() in run() sees it and ends the thread;
		// the loop checks mQuit only when take() is interrupted, so a running transaction is not
		// cut short by the loop. KernelApp.start() quits before the first start: a JVM keeps an
		// interrupt of a thread that has not started and would end it at once, so only a live
		// thread is interrupted.
		mQuit = true;
		if (isAlive())
			interrupt();
		// Runs on the caller's thread, even if run() is still inside a transaction.
		mKernelFun.KernelClear();
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);// 后台优先级
		StartKernel request = null;
		mThreadRunning = true;
		while (true) {
			try {
				request = mQueue.take();// 等待插入的启动JNI
			} catch (InterruptedException e) {
				// An interrupt without mQuit is ignored, and the thread goes back to waiting on
				// take().
				if (mQuit) {// 已要求退出，结束线程
					mThreadRunning = false;
					return;
				}
				continue;
			}
			try {
				// take() on an ArrayBlockingQueue never returns null, so only another queue type
				// can reach this branch; it reports code -47 through the callback with the 8 ASCII
				// bytes of the fixed string.
				if (request == null) {
					Log.e(TAG, "request == null");
					BwKernel.CallbackProcessEntryPoint(-47, "DF030104".getBytes(), "DF030104".getBytes().length);
					continue;
				}
				if (mKernelFun != null) {
					// mLoadParam is passed again for every request and is null if getFileCacheDir
					// was never called.
					mKernelFun.setKernelILoadParam(mLoadParam);
				}
				mTransactionProgress = true;
				// A new 1024-byte output buffer is made for each request.
				byte[] outData = new byte[1024];
				StartKernel(request, outData);
				mTransactionProgress = false;
			} catch (Exception e) {
				mTransactionProgress = false;
				e.printStackTrace();
				Log.e(TAG, "Exception");
			}
		}
	}

	/**
	 * The return codes of the BwKernel set-up calls are not checked, and the method always returns
	 * 0; a failure shows up only as an exception from a null getter result or from build().
	 */
	private int StartKernel(StartKernel request, byte[] outData) {

		mKernelFun.setKernelTrans(request);
		// EntryPoint
		byte[] EntryPoint = request.build();
		BwKernel.InitialEntryPoint(EntryPoint.length, EntryPoint);
		// TerminalInfo
		TerminalInfoKernel mTerminalInfoKernel = mLoadParam.getTerminalInfo();
		byte[] TerminalInfo = mTerminalInfoKernel.build();
		BwKernel.InitialTerminalInfo(TerminalInfo.length, TerminalInfo);
		// ConfigKernel
		ConfigKernel mConfigKernel = mLoadParam.getConfigKernel();
		byte[] ConfigKernel = mConfigKernel.build();
		BwKernel.InitialKernelConfig(ConfigKernel.length, ConfigKernel);
		// QuicsParameter
		QuicsParameter mQuicsParameter = mLoadParam.getQuicsParameter();
		byte[] QuicsParameter = mQuicsParameter.build();
		BwKernel.InitialQpbocParameter(QuicsParameter.length, QuicsParameter);
		// QvsdcParameter
		QvsdcParameter mQvsdcParameter = mLoadParam.getQvsdcParameter();
		byte[] QvsdcParameter = mQvsdcParameter.build();
		BwKernel.InitialQvsdcParameter(QvsdcParameter.length, QvsdcParameter);
		// AmexParameter
		AmexParameter mAmexParameter = mLoadParam.getAmexParameter();
		byte[] AmexParameter = mAmexParameter.build();
		BwKernel.InitialAmexParameter(AmexParameter.length, AmexParameter);
		// MastrtParameter
		MastrtParameter mMastrtParameter = mLoadParam.getMastrtParameter();
		byte[] MastrtParameter = mMastrtParameter.build();
		BwKernel.InitialMastrtParameter(MastrtParameter.length, MastrtParameter);
		// MirParameter
		MirParameter mMirParameter = mLoadParam.getMirParameter();
		byte[] MirParameter = mMirParameter.build();
		BwKernel.InitialMirParameter(MirParameter.length, MirParameter);
		// DiscoverParameter
		DiscoverParameter mDiscoverParameter = mLoadParam.getDiscoverParameter();
		byte[] DiscoverParameter = mDiscoverParameter.build();
		BwKernel.InitialDiscoverParameter(DiscoverParameter.length, DiscoverParameter);
		//RuPayParameter
		RuPayParameter mRuPayParameter = mLoadParam.getRuPayParameter();
		byte[] RupayParameter = mRuPayParameter.build();
		BwKernel.InitialRupayParameter(RupayParameter.length, RupayParameter);

		// AidLoadParam
		AidListKernel mAidListKernel = mLoadParam.getAidLoadParam();
		// The AID list is sent even when empty; InitialAidList clears first, so an empty list
		// leaves the native side with no AIDs.
		BwKernel.InitialAidList(mAidListKernel.all());
		// CapkLoadParam
		CapkListKernel mCapkListKernel = mLoadParam.getCapkLoadParam();
		// When the CAPK list is empty, ClearCapkFun is never reached, so the native CAPK list is
		// left as it was.
		if(mCapkListKernel.all().size() != 0)
			BwKernel.InitialCapkList(mCapkListKernel.all());
		
		// ExceptionFileLoadParam
		ExceptionFileListKernel mExceptionFileKernel = mLoadParam.getExceptionFileLoadParam();
		if(mExceptionFileKernel.all().size() != 0)
		{
			byte[] ExceptionFileList = mExceptionFileKernel.build();
			BwKernel.InitialExceptionFiles(ExceptionFileList.length, ExceptionFileList);
		}

		// RevocationIPKLoadParam
		RevocationIPKListKernel mRevocationIPKListKernel = mLoadParam.getRevocationIPKLoadParam();
		if(mRevocationIPKListKernel.all().size() != 0)
		{
			byte[] RevocationIPKList = mRevocationIPKListKernel.build();
			BwKernel.InitialIssuerPublicRevocation(RevocationIPKList.length, RevocationIPKList);
		}
		
		// request.build() runs a second time here; KernelStart blocks this thread for the whole
		// transaction, and callbacks to KernelApp happen during this call.
		mKernelFun.KernelStart(request.build(), outData);
		return 0;
	}

}
