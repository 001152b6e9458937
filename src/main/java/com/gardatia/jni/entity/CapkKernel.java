/*
 * One CAPK block, kept as raw TLV bytes set from hex text.
 */
package com.gardatia.jni.entity;

/**
 * CAPK参数
 */
public class CapkKernel extends TlvKernel {

	private static final long serialVersionUID = 1L;
}
