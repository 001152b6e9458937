/*
 * Collects the outcome of a PIN step and encodes it as BER-TLV. build writes the offline try count
 * (DF24) and the PIN block (DF23) only when they are set, then always writes the verify code
 * (DF25). setM_VerifyResult stores the enum and also the numeric code that build writes, so the
 * two stay in step only through that setter. parser does nothing.
 */
package com.gardatia.jni.param.pin;

import android.util.Log;

import com.gardatia.jni.entity.IKernel;
import com.gardatia.tool.BCDHelper;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.HexUtil;

import java.io.Serializable;

/** 
 *@Description: PIN处理结果
 *@FileName: PINParamResult.java 
*/
public class PINParamResult implements Serializable,IKernel {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "PINParamResult"; 
	
	private static final String TAG_PIN_BLOCK = "DF23";// PIN块数据
	private static final String TAG_OFF_PIN_TRY_CNT_OUT = "DF24"; // 脱机PIN尝试次数
	private static final String TAG_PIN_VERIFY_RESULT = "DF25"; // PIN验证结果
	
	private int m_PinTryCntOut;
	private byte[] m_PinBlock;
	/**
	 * The code that build writes; it starts at 0 while the constructor sets the enum to
	 * CV_CERIFY_DEFAULT_ERR, and it changes only when setM_VerifyResult runs.
	 */
	private int verifyResult = 0;//默认CV_VERIFY_SUC
	
	private PINVerifyResult m_VerifyResult;//验证结果

	
	public PINParamResult() {
		m_VerifyResult=PINVerifyResult.CV_CERIFY_DEFAULT_ERR;
		// -1 marks the try count as unset, so build leaves DF24 out.
		m_PinTryCntOut = -1;
	}

	@Override
	public byte[] build() {
		BerTlvBuilder mBerTlvBuilder=new BerTlvBuilder();

		// Zero passes this check and is written; only -1 and below are skipped.
		if (m_PinTryCntOut >= 0) {
			// 离线PIN 尝试次数
			mBerTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.parseHex(TAG_OFF_PIN_TRY_CNT_OUT)),
					BCDHelper.StrToBCD(m_PinTryCntOut +"")));
		}
		if (m_PinBlock != null && m_PinBlock.length > 0) {
			// PIN块数据
			mBerTlvBuilder
					.addBerTlv(new BerTlv(new BerTag(HexUtil.parseHex(TAG_PIN_BLOCK)), m_PinBlock));
		}
		// The verify code goes out as decimal text via BCDHelper.StrToBCD; for example,
		// CV_VERIFY_TIME_OUT gives code 5 and the text "5".
		mBerTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.parseHex(TAG_PIN_VERIFY_RESULT)),
				BCDHelper.StrToBCD(verifyResult + "")));

		byte[] build = mBerTlvBuilder.buildArray();
		// Only the length is logged: the data holds the PIN block.
		Log.e(TAG, "build len " + build.length);
		return build;
	}

	@Override
	public void parser(String data) {

	}

	
	/**
	 * @Description: 离线明文重试次数
	 */
	public int getM_PinTryCntOut() {
		return m_PinTryCntOut;
	}

   /**
    *@Description: 设置脱机PIN尝试次数,小于0时置为-1
	 */
	public void setM_PinTryCntOut(int m_PinTryCntOut) {
		// Any negative input, for example -7, is folded to -1, the unset marker that build checks
		// for.
		if (m_PinTryCntOut < 0)
			this.m_PinTryCntOut = -1;
		else
			this.m_PinTryCntOut = m_PinTryCntOut;
	}
 
	
	public byte[] getM_PinBlock() {
		return m_PinBlock;
	}


	public void setM_PinBlock(byte[] m_PinBlock) {
		this.m_PinBlock = m_PinBlock;
	}

	
	public PINVerifyResult getM_VerifyResult() {
		return m_VerifyResult;
	}


	public void setM_VerifyResult(PINVerifyResult mVerifyResult) {
		m_VerifyResult = mVerifyResult;
		// Maps each listed enum constant to codes 0 to 11 in the order shown; a null argument is
		// stored first, and then the switch throws NullPointerException.
		switch (mVerifyResult) {
		case CV_VERIFY_SUC:
			verifyResult = 0;
			break;
		case CV_VERIFY_NO_PINPAD:
			verifyResult = 1;
			break;
		case CV_VERIFY_NO_PASSWORD:
			verifyResult = 2;
			break;
		case CV_VERIFY_PIN_ERROR:
			verifyResult = 3;
			break;
		case CV_VERIFY_PIN_BLOCK:
			verifyResult = 4;
			break;
		case CV_VERIFY_TIME_OUT:
			verifyResult = 5;
			break;
		case CV_VERIFY_USER_CANCEL:
			verifyResult = 6;
			break;
		case CV_VERIFY_ICC_CMD_ERR:
			verifyResult = 7;
			break;
		case CV_VERIFY_RSP_ERR:
			verifyResult = 8;
			break;
		case CV_CERIFY_CERT_ERR:
			verifyResult = 9;
			break;
		case CV_CERIFY_DEFAULT_ERR:
			verifyResult = 10;
			break;
		case CV_BCTC_SKIP_PIN:
			verifyResult = 11;
			break;
		default:
			break;
		}
	}


    @Override
    public String toString() {
        return "PINParamResult [m_PinTryCntOut="+m_PinTryCntOut+" m_VerifyResult=" + m_VerifyResult + ", verifyResult=" + verifyResult + "]";
    }
	

}
