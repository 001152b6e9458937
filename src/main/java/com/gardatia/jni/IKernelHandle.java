package com.gardatia.jni;

import com.gardatia.jni.cmd.DetectCard;
import com.gardatia.jni.entity.KernelType;
import com.gardatia.jni.param.OutcomeParameterSet;
import com.gardatia.jni.param.UserInterfaceRequestData;
import com.gardatia.jni.param.app.MuitlAppParam;
import com.gardatia.jni.param.pin.PINParam;
import com.gardatia.jni.param.pin.PINParamResult;

/**
 * @describe 应用端实现接口
 */
public interface IKernelHandle {

    //---------------------------------Basic related-----------------------------------//

	/**等待寻卡，控制寻卡方式
	 * @param isAuto
	 * @param multiflag
	 * @return
	 */
    public DetectCard cmd_PowerOn(boolean isAuto,boolean multiflag);

	/**等待寻卡，控制寻卡方式
	 * @param powerflag 上电方式
	 * @param resetFlag 重复上电方式
	 * @param needtouchcard 指定已经加电的非接是否还需等待感应
	 * @return
	 */
    public DetectCard cmd_PowerOn_SecondTapCard(boolean powerflag, boolean resetFlag, boolean needtouchcard);

    /**
     * 获取随机数
     *
     * @param length
     * @param datas
     * @return
     */
    public int cmd_GetRandom(int length,byte[] datas);

    //---------------------------------Pici related-----------------------------------//

    /**
     * 直接发送非接触卡
     *
     * @param sendData
     * @return
     */
    public int cmd_PiccApduTransmit(byte[] sendData,int sendlen,byte[] recvData,byte[] recelen);

    //---------------------------------icc related-----------------------------------//
    /**
     * 直接发送接触卡
     *
     * @param sendData
     * @return
     */

    public int cmd_IccApduTransmit(byte[] sendData,int sendlen,byte[] recvData,byte[] recvlen);

    //---------------------------------TRANS related-----------------------------------//

    /**通知当前交易使用的内核类型
     *@param kernelID
     */
    public void TransactionKernelMode(KernelType kernelID);

    //---------------------------------INPUT related-----------------------------------//
    /**交易金融请求
     * @param data
     * @return
     */
    public String TransactionFinacialRequset(byte[] data);

    //---------------------------------UI related-----------------------------------//
    /***
     * 显示当前交易结果
     * @param uiReq
     * @param Outpar
     * @param data
     */
    public void DisplayTransReport(UserInterfaceRequestData uiReq, OutcomeParameterSet Outpar, byte[] data);

    /**显示要执行的操作，主要显示执行到 不同时期的提示语句
     * @param uiReq
     * @param id
     */
    public void showMsg(UserInterfaceRequestData uiReq, int id);

    /***
     *
     *多应用选择，主要用户选择相关Aid
     * @param param
     */
    public int showMuitlApp(MuitlAppParam param);

    /**
     * 应用选择确认
     * @param data
     * @return
     */
    public String showSelectAppConfirm(byte[] data);

    /**
     * 显示卡的相关信息
     *
     * @param pan
     */
    public boolean DisplayPan(String pan);

    /**
     * 发卡行参考
     *
     * @return
     */
    public boolean IssuerReferral(String pan);

    /***
     * 是否尝试其他应用
     *
     * @return
     */
    public boolean TryOtherApplication();

    //---------------------------------PIN related-----------------------------------//

    /**
     * 密码输入
     *
     * @param PinBlock
     * @return
     */
    public PINParamResult showPinPad(String PinBlock, PINParam param);
}
