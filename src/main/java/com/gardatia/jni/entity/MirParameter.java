/*
 * A contactless parameter block, kept as raw TLV bytes set from hex text.
 */
package com.gardatia.jni.entity;

/**
 * Mir非接参数
 */
public class MirParameter extends TlvKernel {

	private static final long serialVersionUID = 1L;
}
