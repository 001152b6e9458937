package com.gardatia.jni;

/**
 * @describe EMV 认证相关接口处理
 */
public interface ICertificationHandle {
    /**
     * 获取当前非接设备
     */
    public boolean cmd_GetCurrentPiccDev();

    /**
     * 获取交易日志金额
     *
     * @param tempOriginalPan
     * @param tempOriginalDate
     * @return
     */
    public int GetLogAmount(String tempOriginalPan, String tempOriginalDate);

    /**
     * 交易授权请求
     *
     * @param f301Value
     * @return 请求授权后返回的结果
     */
    public String TransactionAuthRequset(byte[] f301Value);

    /**
     * 交易冲销
     *
     * @param f301Value
     * @return
     */
    public String TransactionReversal(byte[] f301Value);

    /**
     * 执行在线通知
     *
     * @param f301Value
     * @return
     */
    public String TransactionOnlineAdvice(byte[] f301Value);

    /**
     * 金融确认
     *
     * @param f301Value
     * @return
     */
    public String TransactionFinancialConfirmation(byte[] f301Value);

    /**
     * 批量数据捕获
     *
     * @param type 批量数据捕获类型
     * @return
     */
    public String TransactionBatchdatacapture(int type, byte[] f301Value);
}
