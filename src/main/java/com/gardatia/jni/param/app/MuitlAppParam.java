/*
 * Describes a multi-application choice: parser reads the application count and one record per
 * application from BER-TLV data, and build encodes only the selected index. parser fills
 * m_MutilAppAid with MuitlAppAid objects, each of which parses its own sub-record. It then copies
 * their names into m_MutilAppName, so both arrays share one index order. The caller sets the index
 * with setM_MutilSelectIdx before calling build.
 */
package com.gardatia.jni.param.app;

import android.util.Log;

import com.gardatia.jni.entity.IKernel;
import com.gardatia.tool.BCDHelper;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;
import com.payneteasy.tlv.HexUtil;

import java.io.Serializable;
import java.util.Arrays;

/** 
 *@Description: 多应用参数
 *@FileName: MuitlAppParam.java 
*/
public class MuitlAppParam implements Serializable,IKernel {

	private static final long serialVersionUID = 1L;
	private static final String TAG_MUITL_APP_COUNT = "DF10";//应用个数 
	private static final String TAG_MUITL_SELECT_INDEX = "DF13";//选择的应用下标
	
	/**
	 * Keeps its previous value, from the constructor or an earlier parse, when DF10 is absent.
	 */
	private int m_MutilAppCount;//应用个数 
	private static final String TAG = "MutilAppParam"; 
	private MuitlAppAid[] m_MutilAppAid;//应用AID数组
	private int m_MutilSelectIdx;//选择应用下标
	private String[] m_MutilAppName;//应用名称数组
 
	public MuitlAppParam() {
	}
	
	/**
	 * Allocates the AID array ahead of time. parser then reuses this array while it holds the
	 * count from DF10.
	 */
	public MuitlAppParam(int appCount) {
		super();
		m_MutilAppCount = appCount;
		m_MutilAppAid=new MuitlAppAid[appCount];//初始化数组
	}

	@Override
	public byte[] build() {
		// A negative index yields null instead of a TLV; zero, the default, passes and is encoded.
		if(m_MutilSelectIdx<0){
			Log.d(TAG, "m_MutilSelectIdx<0");
			return null;
		}
		BerTlvBuilder mBerTlvBuilder=new BerTlvBuilder();
		//选择的应用下标
		mBerTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.parseHex(TAG_MUITL_SELECT_INDEX)),BCDHelper.StrToBCD(this.m_MutilSelectIdx+"")));
		byte[]  build = mBerTlvBuilder.buildArray();
		Log.e(TAG, BCDHelper.bcdToString(build, 0, build.length));
		return build;
	}

	@Override
	public void parser(String data) {
		BerTlvParser  mParser=new BerTlvParser();
		BerTlvs mBerTlvs= mParser.parse(BCDHelper.StrToBCD(data));
		//获取应用个数
		if(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_MUITL_APP_COUNT)))!=null){
			setM_MutilAppCount(mBerTlvs.find(new BerTag(HexUtil.parseHex(TAG_MUITL_APP_COUNT))).getIntValue());
		}
		//初始化应用数组
		if(m_MutilAppAid==null || m_MutilAppAid.length<m_MutilAppCount){
			// An array that is already set is reused when it holds the parsed count; a shorter one
			// is replaced.
			m_MutilAppAid=new MuitlAppAid[m_MutilAppCount];
		} 
		//每个应用的数据位于标签 DF30、DF31 ...
		for(int i=1;i<=m_MutilAppCount;i++){
			// Tag bytes are DF followed by 0x30+i-1: i=1 gives DF30, i=2 gives DF31, i=3 gives
			// DF32.
			BerTlv mAppTlv = mBerTlvs.find(new BerTag(new byte[]{(byte)0xdf, (byte)(0x30+i-1)}));
			if(mAppTlv!=null){
				//解析之
				m_MutilAppAid[i-1]=new MuitlAppAid(); 
				// The child receives the record's value as hex text, which its own parser converts
				// and reads as TLV again.
				m_MutilAppAid[i-1].parser(mAppTlv.getHexValue());
			} else{
					//初始化
					m_MutilAppAid[i-1]=new MuitlAppAid(); 
			}
		} 
		//初始化
		m_MutilAppName=new String[m_MutilAppCount];
		// Only the first m_MutilAppCount slots are read; a reused longer array keeps its extra
		// entries from earlier use.
		for(int i=0;i<m_MutilAppCount;i++){
			m_MutilAppName[i]=m_MutilAppAid[i].getM_MutilAppName();
		} 
	}

   /**
	 * @Description: 获取应用个数
	 */
	public int getM_MutilAppCount() {
		return m_MutilAppCount;
	} 

   /**
	 * @Description: 设置应用个数
	 */
	public void setM_MutilAppCount(int m_MutilAppCount) {
		this.m_MutilAppCount = m_MutilAppCount;
	}

	/**
	 * @Description: 获取选择应用下标
	 */
	public int getM_MutilSelectIdx() {
		return m_MutilSelectIdx;
	}

    /**
	 * @Description: 设置选择应用下标
	 */
	public void setM_MutilSelectIdx(int m_MutilSelectIdx) {
		this.m_MutilSelectIdx = m_MutilSelectIdx;
	}

	/**
	 * @Description: 获取应用AID数组
	 */
	public MuitlAppAid[] getM_MutilAppAid() {
		return m_MutilAppAid;
	}

	/**
	 * @Description:设置应用AID数组
	 */ 
	public void setM_MutilAppAid(MuitlAppAid[] m_MutilAppAid) {
		this.m_MutilAppAid = m_MutilAppAid;
	}

   /**
	 * @Description: 获取应用名称数组
	 */
	public String[] getM_MutilAppName() {
		return m_MutilAppName;
	} 
	
	@Override
	public String toString() {
		return "MuitlAppParam [m_MutilAppCount=" + m_MutilAppCount
				+ ", m_MutilAppAid="
				+ (m_MutilAppAid == null ? "null" : Arrays.toString(m_MutilAppAid))
				+ ", m_MutilSelectIdx=" + m_MutilSelectIdx
				+ ", m_MutilAppName="
				+ (m_MutilAppName == null ? "null" : Arrays.toString(m_MutilAppName))
				+ "]";
	}

	




}
