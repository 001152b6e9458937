/*
 * Encodes the start data of a transaction as BER-TLV bytes for the kernel, and reads the same tags
 * back from hex text. build() always writes the execute mode, the kernel start value and three
 * one-byte flags, and it writes the amount and the track 2 text only when they are set. parser()
 * changes only the fields whose tag it finds, so fields with no tag keep their earlier values.
 * Numbers are written as their decimal digits packed two to a byte, and parser() reads the hex
 * text back as decimal: a mode of 60 goes out as byte 0x60 and comes back as 60.
 */
package com.gardatia.jni.entity;

import com.gardatia.jni.param.KernelParam;
import com.gardatia.tool.BCDHelper;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;
import com.payneteasy.tlv.HexUtil;

import java.io.Serializable;

/**
 * The data a transaction starts with. The caller sets the amount (and the read-log flag);
 * KernelFun adds what the card detection found before each build().
 */
public class StartKernel implements Serializable, IKernel {

	private static final long serialVersionUID = 1L;

	private static final String TAG_TRANS_AMT = "9F02";// 授权金额 n12
	private static final String TAG_EXECUTE_MODE = "DF1A";// 60 非接 61 接触 62 磁条
	private static final String TAG_EMV_SIMPLE = "DF1B";
	private static final String TAG_FALLBACK = "DF1C";
	private static final String TAG_READ_CARD_LOG = "DF1D";
	private static final String TAG_KERNEL_START = "DF1E";

	private String transAmt;// 金额，十进制数字
	private int transExecuteMode;
	private boolean transEmvSimple;
	private boolean transFallback;
	private String transMSG;// 磁条二磁道
	private boolean readCardLog;// 读取卡片交易日志
	private int transKernelStart;

	@Override
	public byte[] build() {
		BerTlvBuilder mBerTlvBuilder = new BerTlvBuilder();
		// With no amount set, tag 9F02 is left out rather than sent as zero.
		if (transAmt != null) {
			// Left-pads with zeros to 12 digits, so "1500" becomes "000000001500", which is six
			// bytes; a longer amount is not cut.
			mBerTlvBuilder.addHex(tag(TAG_TRANS_AMT), String.format("%12s", transAmt).replace(' ', '0'));
		}
		// Ints go as their decimal digits, as PINParamResult and MuitlAppParam encode them.
		mBerTlvBuilder.addBytes(tag(TAG_EXECUTE_MODE), BCDHelper.StrToBCD(transExecuteMode + ""));
		// The default of 0 becomes the text "0", which is odd in length, so it is sent as the
		// single byte 0x00.
		mBerTlvBuilder.addBytes(tag(TAG_KERNEL_START), BCDHelper.StrToBCD(transKernelStart + ""));
		mBerTlvBuilder.addBytes(tag(TAG_EMV_SIMPLE), flag(transEmvSimple));
		mBerTlvBuilder.addBytes(tag(TAG_FALLBACK), flag(transFallback));
		mBerTlvBuilder.addBytes(tag(TAG_READ_CARD_LOG), flag(readCardLog));
		// The track 2 text goes as the bytes of the platform default charset, and parser() decodes
		// it with that same charset.
		if (transMSG != null) {
			mBerTlvBuilder.addBytes(tag(KernelParam.TAG_SECOND_TAP_TRACK2), transMSG.getBytes());
		}
		return mBerTlvBuilder.buildArray();
	}

	@Override
	public void parser(String data) {
		// The hex text is packed into bytes first, because the TLV parser reads bytes.
		BerTlvs mBerTlvs = new BerTlvParser().parse(BCDHelper.StrToBCD(data));
		BerTlv mTlv;
		if ((mTlv = mBerTlvs.find(tag(TAG_TRANS_AMT))) != null) {
			// The amount comes back padded as build() wrote it, for example "000000001500" and not
			// "1500".
			transAmt = mTlv.getHexValue();
		}
		if ((mTlv = mBerTlvs.find(tag(TAG_EXECUTE_MODE))) != null) {
			// Reads the byte's hex digits as a decimal number, so 0x60 gives 60; a byte with a
			// digit A to F throws NumberFormatException.
			transExecuteMode = Integer.parseInt(mTlv.getHexValue());
		}
		if ((mTlv = mBerTlvs.find(tag(TAG_KERNEL_START))) != null) {
			transKernelStart = Integer.parseInt(mTlv.getHexValue());
		}
		if ((mTlv = mBerTlvs.find(tag(TAG_EMV_SIMPLE))) != null) {
			// Only the value 1 counts as set; any other value clears the flag.
			transEmvSimple = mTlv.getIntValue() == 1;
		}
		if ((mTlv = mBerTlvs.find(tag(TAG_FALLBACK))) != null) {
			transFallback = mTlv.getIntValue() == 1;
		}
		if ((mTlv = mBerTlvs.find(tag(TAG_READ_CARD_LOG))) != null) {
			readCardLog = mTlv.getIntValue() == 1;
		}
		if ((mTlv = mBerTlvs.find(tag(KernelParam.TAG_SECOND_TAP_TRACK2))) != null) {
			transMSG = new String(mTlv.getBytesValue());
		}
	}

	/**
	 * Turns tag text such as "9F02" into its two tag bytes.
	 */
	private static BerTag tag(String hexTag) {
		return new BerTag(HexUtil.parseHex(hexTag));
	}

	/**
	 * Each flag is one byte, 1 for true and 0 for false, which is the form parser() reads back.
	 */
	private static byte[] flag(boolean value) {
		return new byte[] { (byte) (value ? 1 : 0) };
	}

	public String getTransAmt() {
		return transAmt;
	}

	public void setTransAmt(String transAmt) {
		this.transAmt = transAmt;
	}

	public void setTransExecuteMode(int transExecuteMode) {
		this.transExecuteMode = transExecuteMode;
	}

	public void setTransEmvSimple(boolean transEmvSimple) {
		this.transEmvSimple = transEmvSimple;
	}

	public void setTransFallback(boolean transFallback) {
		this.transFallback = transFallback;
	}

	public void setTransMSG(String transMSG) {
		this.transMSG = transMSG;
	}

	public boolean isReadCardLog() {
		return readCardLog;
	}

	public void setReadCardLog(boolean readCardLog) {
		this.readCardLog = readCardLog;
	}

	public void setTransKernelStart(int transKernelStart) {
		this.transKernelStart = transKernelStart;
	}
}
