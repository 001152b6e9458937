package com.gardatia.jni.entity;

import com.gardatia.tool.BCDHelper;

import java.io.ByteArrayOutputStream;

/**
 * Entries given as hex text; the kernel takes them as one byte string, each entry's bytes after
 * the one before.
 */
public class HexListKernel extends ListKernel<String> {

	private static final long serialVersionUID = 1L;

	public byte[] build() {
		ByteArrayOutputStream mOut = new ByteArrayOutputStream();
		for (String entry : all()) {
			byte[] mEntry = BCDHelper.StrToBCD(entry);
			mOut.write(mEntry, 0, mEntry.length);
		}
		return mOut.toByteArray();
	}
}
