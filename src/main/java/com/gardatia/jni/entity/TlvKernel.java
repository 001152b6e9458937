package com.gardatia.jni.entity;

import com.gardatia.tool.BCDHelper;

import java.io.Serializable;

/**
 * A parameter block that the kernel takes as one TLV byte string: the caller sets it as hex text
 * through parser, and build() hands the bytes to the kernel. A new block is empty.
 */
public abstract class TlvKernel implements Serializable, IKernel {

	private static final long serialVersionUID = 1L;

	private byte[] m_TlvData = new byte[0];

	@Override
	public byte[] build() {
		return m_TlvData.clone();
	}

	@Override
	public void parser(String data) {
		m_TlvData = BCDHelper.StrToBCD(data);
	}
}
