package com.gardatia.jni.cmd;

/**
 * What the caller's IKernelHandle.cmd_PowerOn reports about the card it found: state 80 insert,
 * 81 swipe, 82 contactless (anything else ends the transaction).
 */
public class DetectCard {

	private int state;
	private boolean transEmvSimple;
	private boolean transFallback;
	private String transMagTrack2;
	/**
	 * Amount digits to use for a contactless transaction instead of the one it was started with;
	 * null keeps that one.
	 */
	private String transAmt;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isTransEmvSimple() {
		return transEmvSimple;
	}

	public void setTransEmvSimple(boolean transEmvSimple) {
		this.transEmvSimple = transEmvSimple;
	}

	public boolean isTransFallback() {
		return transFallback;
	}

	public void setTransFallback(boolean transFallback) {
		this.transFallback = transFallback;
	}

	public String getTransMagTrack2() {
		return transMagTrack2;
	}

	public void setTransMagTrack2(String transMagTrack2) {
		this.transMagTrack2 = transMagTrack2;
	}

	public String getTransAmt() {
		return transAmt;
	}

	public void setTransAmt(String transAmt) {
		this.transAmt = transAmt;
	}
}
