/*
 * Kernel configuration block, kept as raw TLV bytes set from hex text.
 */
package com.gardatia.jni.entity;

/**
 * 内核配置项
 */
public class ConfigKernel extends TlvKernel {

	private static final long serialVersionUID = 1L;
}
