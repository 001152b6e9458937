/*
 * AID parameter blocks for the kernel, kept in the order they were added.
 */
package com.gardatia.jni.entity;

/**
 * AID参数列表
 */
public class AidListKernel extends ListKernel<AidKernel> {

	private static final long serialVersionUID = 1L;
}
