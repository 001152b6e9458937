/*
 * Holds the settings for one pass through the kernel: which card interfaces to detect, whether the
 * transaction starts or resumes, whether the kernel restarts, the chosen kernel type, and whether
 * the contactless channel is closed.
 */
package com.gardatia.jni;

import com.gardatia.jni.entity.KernelType;

public class KernelCommand {
	// 内核输入的卡类型
	public final static int DEVICC = 0x0001;
	public final static int DEVMAG = 0x0002;
	public final static int DEVPICC = 0x0004;

	private int DetectMold;// 检卡方式
	/**
	 * Only this flag defaults to true; the other two flags default to false and mKernelType stays
	 * null until set.
	 */
	private boolean RestartTransact = true;// 是否开始或者恢复交易
	private boolean KernelRestart = false;// 内核是否重启
	private KernelType mKernelType;
	private boolean KernelPiccClose = false;// 内核是否关闭非接指令通道

	public int getDetectMold() {
		return DetectMold;
	}

	public boolean isRestartTransact() {
		return RestartTransact;
	}

	public KernelType getKernelType() {
		return mKernelType;
	}

	public boolean isKernelRestart() {
		return KernelRestart;
	}

	public void setDetectMold(int detectMold) {
		DetectMold = detectMold;
	}

	public void setRestartTransact(boolean restartTransact) {
		RestartTransact = restartTransact;
	}

	public void setKernelType(KernelType mKernelType) {
		this.mKernelType = mKernelType;
	}

	public void setKernelRestart(boolean kernelRestart) {
		KernelRestart = kernelRestart;
	}

	public boolean isKernelPiccClose() {
		return KernelPiccClose;
	}

	public void setKernelPiccClose(boolean kernelPiccClose) {
		KernelPiccClose = kernelPiccClose;
	}

}
