/*
 * One AID parameter block, kept as raw TLV bytes by TlvKernel.
 */
package com.gardatia.jni.entity;

/**
 * AID参数，应用标识在9F06
 */
public class AidKernel extends TlvKernel {

	private static final long serialVersionUID = 1L;
}
