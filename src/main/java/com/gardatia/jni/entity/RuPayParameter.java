package com.gardatia.jni.entity;

/**
 * RuPay非接参数: with the check on, an amount at or over the contactless limit makes the first
 * power-on close the contactless channel.
 */
public class RuPayParameter extends TlvKernel {

	private static final long serialVersionUID = 1L;

	private boolean m_ActiveCTLCheck;// 是否检查非接交易限额
	private long m_ContactlessTransLimit;// 非接交易限额，与金额同单位

	public boolean isM_ActiveCTLCheck() {
		return m_ActiveCTLCheck;
	}

	public void setM_ActiveCTLCheck(boolean m_ActiveCTLCheck) {
		this.m_ActiveCTLCheck = m_ActiveCTLCheck;
	}

	public long getM_ContactlessTransLimit() {
		return m_ContactlessTransLimit;
	}

	public void setM_ContactlessTransLimit(long m_ContactlessTransLimit) {
		this.m_ContactlessTransLimit = m_ContactlessTransLimit;
	}
}
