/*
 * Holds one application entry, a name and an AID, read from a BER-TLV record. parser converts the
 * hex text with BCDHelper.StrToBCD, looks up tags DF11 and DF12, and stores each value it finds as
 * a String built from the raw bytes. build produces no encoding and returns null.
 */
package com.gardatia.jni.param.app;

import android.util.Log;

import com.gardatia.jni.entity.IKernel;
import com.gardatia.tool.BCDHelper;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;
import com.payneteasy.tlv.HexUtil;

import java.io.Serializable;

/** 
 *@Description: 多应用AID结构
 *@FileName: MuitlAppAid.java 
*/
public class MuitlAppAid implements Serializable, IKernel {

	private static final long serialVersionUID = 1L; 
	
	/**
	 * Tag DF11 holds the name and DF12 the AID; both hex strings are turned into BerTag bytes
	 * again on each lookup.
	 */
	private static final String TAG_MUITL_APP_NAME = "DF11";
	private static final String TAG_MUITL_APP_AID = "DF12";
	
	private String m_MutilAppName;//应用名称
	private String m_MutilAppAid;//应用AID  ASC字符

 
	public MuitlAppAid() {
	}

	@Override
	public byte[] build() {
		return null;
	}

	@Override
	public void parser(String data) {
		BerTlvParser  mParser=new BerTlvParser();
		BerTlvs mBerTlvs= mParser.parse(BCDHelper.StrToBCD(data));
		// A missing tag leaves the matching field as it was, so a fresh object keeps null there;
		// new String decodes the bytes with the platform default charset.
		if(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_MUITL_APP_NAME)))!=null){
			//应用名称
			setM_MutilAppName(new String(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_MUITL_APP_NAME))).getBytesValue()));
		}
		if(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_MUITL_APP_AID)))!=null){
			//应用AID
			setM_MutilAppAid(new String(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_MUITL_APP_AID))).getBytesValue()));
		}
		Log.d("MutilAppAid", toString());//打印信息
	}

    
	/**
	 * @Description: 获取应用名称
	 */
	public String getM_MutilAppName() {
		return m_MutilAppName;
	}


   /**
	 * @Description: 设置应用名称
	 */
	public void setM_MutilAppName(String m_MutilAppName) {
		this.m_MutilAppName = m_MutilAppName;
	}


	/**
	 * @Description: 获取应用AID
	 */
	public String getM_MutilAppAid() {
		return m_MutilAppAid;
	}

   /**
	 * @Description: 设置应用AID
	 */
	public void setM_MutilAppAid(String m_MutilAppAid) {
		this.m_MutilAppAid = m_MutilAppAid;
	}

 
	@Override
	public String toString() {
		return "MutilAppAid [m_MutilAppName=" + m_MutilAppName
				+ ", m_MutilAppAid=" + m_MutilAppAid + "]";
	}

  
	

}
