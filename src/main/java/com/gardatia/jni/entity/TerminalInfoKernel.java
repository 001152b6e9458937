/*
 * Terminal parameter block, kept as raw TLV bytes set from hex text.
 */
package com.gardatia.jni.entity;

/**
 * 终端参数
 */
public class TerminalInfoKernel extends TlvKernel {

	private static final long serialVersionUID = 1L;
}
