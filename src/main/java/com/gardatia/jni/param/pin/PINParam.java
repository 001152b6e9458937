/*
 * Carries the input for a PIN step. parser reads BER-TLV data and fills in the bypass flag, the
 * offline try count, the card random, the card public key exponent and modulus, and the card
 * number. The PIN type is not set by parser; it comes only through setM_PinParmaType and takes the
 * values of the three PIN_PARAM_TYPE constants. build returns null.
 */
package com.gardatia.jni.param.pin;

import com.gardatia.jni.entity.IKernel;
import com.gardatia.tool.BCDHelper;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;
import com.payneteasy.tlv.HexUtil;

import java.io.Serializable;

/** 
 *@Description: PIN处理参数
 *@FileName: PINParam.java 
*/
public class PINParam implements Serializable,IKernel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Values 0, 1 and 2 for m_PinParmaType, set by the caller and not read from TLV.
	 */
	public static final int  PIN_PARAM_TYPE_OFF_PALIN_PIN=0;//脱机明文
	public static final int  PIN_PARAM_TYPE_ONLINE_PIN=1;//联机密文
	public static final int  PIN_PARAM_TYPE_OFF_CIPHER_PIN=2;//脱机密文
		
	private static final String TAG_PIN_CARD="DF20";//卡号
	private static final String TAG_PIN_ALLOW_BY_PASS = "DF21";//是否支持跳过PIN处理
	private static final String TAG_PIN_OFF_TRY_CNT = "DF22";//脱机PIN次数

	public static final String TAG_PIN_CARD_RND = "DF27";//IC卡随机数
	public static final String TAG_PIN_PUB_EXP = "DF28";//IC卡公钥指数
	public static final String TAG_PIN_PUB_MODEL = "DF29";//IC卡公钥模数


	/**
	 * Stays 0, the offline plaintext value, until setM_PinParmaType is called.
	 */
	private int m_PinParmaType;//PIN类型
	private boolean m_PinByPass;//是否支持跳过PIN处理
	private int m_PinTryCnt;//尝试PIN次数
	
	private String m_CardPan = null;
	/**
	 * Card random, exponent and modulus keep the raw bytes from getBytesValue, with no conversion.
	 */
	private byte[] m_CardRnd;//IC卡随机数
	private byte[] m_PubExp; //IC卡的公钥指数E
	private byte[] m_PubModel;//IC卡公钥的模数M
	

	public PINParam() {
	}

	@Override
	public byte[] build() {
		return null;
	}

	@Override
	public void parser(String data) {
		BerTlvParser  mParser=new BerTlvParser();
		BerTlvs mBerTlvs= mParser.parse(BCDHelper.StrToBCD(data));
		// Each tag is looked up and, if present, looked up again to read it; absent tags leave the
		// field's earlier value, so a repeated parse on the same object can mix old and new data.
		if(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_PIN_ALLOW_BY_PASS)))!=null){
			//是否支持跳过PIN处理
			setM_PinByPass(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_PIN_ALLOW_BY_PASS))).getIntValue()==1);	
		}
		if(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_PIN_OFF_TRY_CNT)))!=null){
			// 重试次数
			setM_PinTryCnt(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_PIN_OFF_TRY_CNT))).getIntValue());
		}
		if(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_PIN_CARD_RND)))!=null){
			//IC卡随机数
			setM_CardRnd(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_PIN_CARD_RND))).getBytesValue());
		}
		if(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_PIN_PUB_EXP)))!=null){
			//IC卡的公钥指数E
			setM_PubExp(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_PIN_PUB_EXP))).getBytesValue());
		}
		if(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_PIN_PUB_MODEL)))!=null){
			//IC卡公钥的模数M
			setM_PubModel(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_PIN_PUB_MODEL))).getBytesValue());	
		}
		if(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_PIN_CARD)))!=null){
			//卡号
			setM_CardPan(new String(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_PIN_CARD))).getBytesValue()));
		}
	}

   /**
	 * @Description: 获取是否支持跳过PIN
	 */
	public boolean isM_PinByPass() {
		return m_PinByPass;
	}


	/**
	 * @Description: 设置是否支持跳过PIN
	 */
	public void setM_PinByPass(boolean m_PinByPass) {
		this.m_PinByPass = m_PinByPass;
	}


   /**
	 * @Description: 获取PIN尝试次数
	 */
	public int getM_PinTryCnt() {
		return m_PinTryCnt;
	}
   /**
	 * @Description: 设置PIN尝试次数
	 */
	public void setM_PinTryCnt(int m_PinTryCnt) {
		this.m_PinTryCnt = m_PinTryCnt;
	}


    /**
	 * @Description: 获取PIN类型
	 */
	public int getM_PinParmaType() {
		return m_PinParmaType;
	}


   /**
	 * @Description: 设置PIN类型
	 */
	public void setM_PinParmaType(int m_PinParmaType) {
		this.m_PinParmaType = m_PinParmaType;
	}



	public String getM_CardPan() {
		return m_CardPan;
	}


	public void setM_CardPan(String mCardPan) {
		this.m_CardPan = mCardPan;
	}


	public byte[] getM_CardRnd() {
		return m_CardRnd;
	}


	public void setM_CardRnd(byte[] m_CardRnd) {
		this.m_CardRnd = m_CardRnd;
	}


	public byte[] getM_PubExp() {
		return m_PubExp;
	}


	public void setM_PubExp(byte[] m_PubExp) {
		this.m_PubExp = m_PubExp;
	}


	public byte[] getM_PubModel() {
		return m_PubModel;
	}


	public void setM_PubModel(byte[] m_PubModel) {
		this.m_PubModel = m_PubModel;
	}

}
