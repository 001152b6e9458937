package com.gardatia.jni;

import com.gardatia.jni.entity.StartKernel;
import com.gardatia.jni.load.ILoadParam;

/**
 * @describe 该类主要用于控制底层内核的初始化，特有功能及获取本内核的信息都由此方法实现.
 */
public interface IKernelFun {
	/**
	 * 设置内核相关处理具体实现
	 * 
	 * @param mKernel
	 */
	public void setKernelHandle(IKernelHandle mKernel);

	/**
	 * 设置内核相关启动参数
	 * 
	 * @param mKernelTrans
	 */
	public void setKernelTrans(StartKernel mKernelTrans);

	/**
	 * 设置内核相关缓存文件
	 * 
	 * @param mKernelLoad
	 */
	public void setKernelILoadParam(ILoadParam mKernelLoad);

	/**
	 * 该接口函数主要用于让专业的第三方可以通过此处处理认证的交易
	 * 
	 * @param mHandle
	 */
	public void setCertificationHandle(ICertificationHandle mHandle);

	/**
	 * 清空相关内存及数据
	 */
	public void KernelClear();

	/**
	 * 开启内核，使内核开始工作
	 * 
	 * @param inDatas
	 *            传入参数
	 * @param outData
	 *            返回数据参数
	 */
	public void KernelStart(byte[] inDatas, byte[] outData);

	/**
	 * 外部程序处理回调继续调用内核
	 * 
	 * @param type
	 *            交易状态报文
	 * @param outDatas
	 *            数据参数
	 * @param dataLen
	 *            数据参数长度
	 * @return 内核处理返回的字符串
	 */
	public String CallbackProcessKernel(int type, byte[] outDatas, int dataLen);
}
