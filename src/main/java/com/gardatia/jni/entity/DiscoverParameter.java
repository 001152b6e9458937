/*
 * A contactless parameter block, kept as raw TLV bytes set from hex text.
 */
package com.gardatia.jni.entity;

/**
 * DPAS非接参数
 */
public class DiscoverParameter extends TlvKernel {

	private static final long serialVersionUID = 1L;
}
