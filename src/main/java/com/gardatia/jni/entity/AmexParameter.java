package com.gardatia.jni.entity;

/**
 * ExpressPay非接参数, with its default risk parameters (check off until the caller sets it).
 */
public class AmexParameter extends TlvKernel {

	private static final long serialVersionUID = 1L;

	private AmexRiskParam m_RiskParam_Default = new AmexRiskParam();

	public AmexRiskParam getM_RiskParam_Default() {
		return m_RiskParam_Default;
	}

	public void setM_RiskParam_Default(AmexRiskParam m_RiskParam_Default) {
		this.m_RiskParam_Default = m_RiskParam_Default;
	}
}
