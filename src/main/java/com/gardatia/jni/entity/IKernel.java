package com.gardatia.jni.entity;

/**
 * Data that goes to the kernel as TLV and comes back from it as TLV hex text.
 */
public interface IKernel {
	/**
	 * @return the TLV bytes handed to the kernel
	 */
	public byte[] build();

	/**
	 * @param data TLV written as hex text
	 */
	public void parser(String data);
}
